// Stand-in for Mixin's CallbackInfo: lets an injection handler cancel the rest of the target method.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private boolean cancelled;

    /** Asks the target method to return right after the handler. */
    public void cancel() {
        // No cancellable check here; Mixin's throws when the injection is not cancellable.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
