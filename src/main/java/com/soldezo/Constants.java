/*
 * Holds the mod's identifier, its display name and one shared SLF4J logger that is registered
 * under that display name.
 */
package com.soldezo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Shared constants of the mod. */
public final class Constants {

    public static final String MOD_ID = "client_builder_tools";
    public static final String MOD_NAME = "Client Builder Tools";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);

    private Constants() {
    }
}
