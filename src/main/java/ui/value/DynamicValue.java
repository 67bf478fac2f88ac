/*
 * Evaluates a numeric expression against the engine's variables and keeps the result in value,
 * multiplied by engine.scale when scaled is set. The constructor evaluates once, registers with
 * the engine for each #name in the expression, and then binds the listener, which hears the
 * starting value at once. Later, update evaluates again on a variable change and notifies only
 * when the value differs, while setValue replaces the value without evaluating. Parsing is done by
 * the small recursive-descent Parser, and any runtime error in it falls back to defaultValue.
 */
package ui.value;

import ui.engine.EngineUtil;

import java.util.ArrayList;

/**
 * A number given by an expression over numbers and #variable names, with + - * / % ( ) and the
 * comparisons == != < > <= >= (1 or 0). It is evaluated again when a variable it names changes,
 * and the listener is told the new value.
 */
public class DynamicValue {

    public interface PropertyListener {
        void setProperty(String name, float value);
    }

    public String name;
    public String expression;
    public EngineUtil engine;
    public PropertyListener listener;
    public boolean scaled;
    public float defaultValue;
    public float value;

    public DynamicValue(EngineUtil engine, String name, String expression, float defaultValue,
                        PropertyListener listener, boolean scaled) {
        this.engine = engine;
        this.name = name;
        this.expression = expression;
        this.defaultValue = defaultValue;
        this.scaled = scaled;
        // The listener field is still unset here, so this first evaluation notifies no one; bind
        // below sends the result.
        value = evaluate();
        if (expression != null) {
            for (String variable : variableNames(expression))
                engine.watchVariable(variable, this);
        }
        bind(listener);
    }

    public float getValue() {
        return value;
    }

    /** Sets the value directly (in pixels for scaled values) and tells the listener. */
    public void setValue(float value) {
        this.value = value;
        if (listener != null)
            listener.setProperty(name, value);
    }

    /** Evaluates the expression again; the listener hears of it when the value changed. */
    public void update(String variable, String newValue) {
        // The comparison is made after scaling: if #a is rewritten from 3 to 3 with scale 2, old
        // and new are both 6 and nothing is sent.
        float old = value;
        value = evaluate();
        if (listener != null && old != value)
            listener.setProperty(name, value);
    }

    /** Sets the listener and tells it the current value at once. */
    public void bind(PropertyListener listener) {
        this.listener = listener;
        if (listener != null)
            listener.setProperty(name, value);
    }

    public final float evaluate() {
        // A null, empty or blank expression gives defaultValue, which is scaled too: a default of
        // 10 with scale 1.5 yields 15.
        float result = defaultValue;
        if (expression != null && expression.trim().length() > 0) {
            try {
                result = new Parser(expression, engine).parse();
            } catch (RuntimeException e) {
                result = defaultValue;
            }
        }
        return scaled ? result * engine.scale : result;
    }

    /** The names that follow '#' (letters, digits, '_' and '.'). */
    public static ArrayList<String> variableNames(String text) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != '#')
                continue;
            int end = i + 1;
            while (end < text.length() && isNameChar(text.charAt(end)))
                end++;
            if (end > i + 1)
                names.add(text.substring(i + 1, end));
            // Scanning resumes just after the name: "#a+#b" yields a and b, while a lone '#' adds
            // nothing.
            i = end - 1;
        }
        return names;
    }

    static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }

    /** Recursive descent: comparison > sum > product > unary > atom. */
    static class Parser {
        final String s;
        final EngineUtil engine;
        int pos;

        Parser(String s, EngineUtil engine) {
            this.s = s;
            this.engine = engine;
        }

        float parse() {
            float v = comparison();
            skip();
            // Text left over after a complete expression is an error: in "2 3" the parser stops at
            // '3' and throws.
            if (pos < s.length())
                throw new IllegalArgumentException("unexpected '" + s.charAt(pos) + "' in " + s);
            return v;
        }

        void skip() {
            // Only spaces are skipped; a tab or newline is not, so it makes the parse fail.
            while (pos < s.length() && s.charAt(pos) == ' ')
                pos++;
        }

        boolean eat(String op) {
            skip();
            if (s.startsWith(op, pos)) {
                pos += op.length();
                return true;
            }
            return false;
        }

        float comparison() {
            float a = sum();
            while (true) {
                // Two-character operators are tried before < and >, otherwise "<=" would be read
                // as < followed by a stray =. Comparisons chain left to right: 1 < 2 < 3 is
                // (1<2)=1, then 1<3 = 1.
                if (eat("==")) a = a == sum() ? 1 : 0;
                else if (eat("!=")) a = a != sum() ? 1 : 0;
                else if (eat("<=")) a = a <= sum() ? 1 : 0;
                else if (eat(">=")) a = a >= sum() ? 1 : 0;
                else if (eat("<")) a = a < sum() ? 1 : 0;
                else if (eat(">")) a = a > sum() ? 1 : 0;
                else return a;
            }
        }

        float sum() {
            float a = product();
            while (true) {
                // Left-associative: 8 - 3 - 2 is (8-3)-2 = 3.
                if (eat("+")) a += product();
                else if (eat("-")) a -= product();
                else return a;
            }
        }

        /**
         * Float division or remainder by zero gives infinity or NaN rather than throwing, so such
         * a result is kept, not replaced by the default.
         */
        float product() {
            float a = unary();
            while (true) {
                if (eat("*")) a *= unary();
                else if (eat("/")) a /= unary();
                else if (eat("%")) a %= unary();
                else return a;
            }
        }

        float unary() {
            // Signs nest through recursion, so --2 is 2 and -+2 is -2.
            if (eat("-"))
                return -unary();
            if (eat("+"))
                return unary();
            return atom();
        }

        float atom() {
            skip();
            if (eat("(")) {
                float v = comparison();
                if (!eat(")"))
                    throw new IllegalArgumentException("missing ) in " + s);
                return v;
            }
            int start = pos;
            if (eat("#")) {
                while (pos < s.length() && isNameChar(s.charAt(pos)))
                    pos++;
                // The name is read with the same characters variableNames accepts, so names
                // watched and names read match; a variable that is unset or not a number counts as
                // 0.
                String text = engine.variables.get(s.substring(start + 1, pos));
                try {
                    return text == null ? 0 : Float.parseFloat(text.trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
            // A number is only digits and dots, with no exponent; an empty run (as in "*3") or
            // "1.2.3" makes parseFloat throw.
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.'))
                pos++;
            return Float.parseFloat(s.substring(start, pos));
        }
    }
}
