package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

/**
 * Stand-in for the game's text component: a literal text, or a translation key with arguments
 * that is resolved through the language file when read, filling %s and %1$s as the game does.
 */
public final class Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String key;
    private final Object[] args;
    private final String literal;

    private Component(String key, Object[] args, String literal) {
        this.key = key;
        this.args = args;
        this.literal = literal;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args.clone(), null);
    }

    public static Component literal(String text) {
        return new Component(null, new Object[0], text);
    }

    public String getString() {
        if (literal != null) {
            return literal;
        }
        String template = Language.getInstance().getOrDefault(key);
        Matcher matcher = FORMAT.matcher(template);
        StringBuilder text = new StringBuilder();
        int nextArgument = 0;
        while (matcher.find()) {
            String replacement;
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else {
                // Any letter counts as s here; the game fails the format for other letters.
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : nextArgument++;
                // A missing argument gives empty text here; the game instead shows the whole
                // template unfilled.
                Object argument = index >= 0 && index < args.length ? args[index] : "";
                replacement = argument instanceof Component component ? component.getString() : String.valueOf(argument);
            }
            matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(text).toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
