// Stand-in for Brigadier's Suggestions: the sorted completions offered for a command line.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Suggestions {
    private final List<Suggestion> list;

    /** Keeps one suggestion per text, sorted case-insensitively. */
    Suggestions(Collection<Suggestion> suggestions) {
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        for (Suggestion suggestion : suggestions) {
            byText.putIfAbsent(suggestion.getText(), suggestion);
        }
        List<Suggestion> sorted = new ArrayList<>(byText.values());
        sorted.sort(Comparator.comparing((Suggestion s) -> s.getText().toLowerCase(Locale.ROOT))
                .thenComparing(Suggestion::getText));
        this.list = List.copyOf(sorted);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    /** All the given suggestions together for one command line. */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        // The command is ignored here; Brigadier uses it to widen every suggestion to one common
        // range.
        List<Suggestion> all = new ArrayList<>();
        for (Suggestions suggestions : input) {
            all.addAll(suggestions.list);
        }
        return new Suggestions(all);
    }
}
