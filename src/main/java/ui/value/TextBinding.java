package ui.value;

import ui.engine.EngineUtil;

/**
 * Text with @variable names replaced by the variables' values. The text is sent to the listener
 * at once and again whenever one of those variables changes.
 */
public class TextBinding {

    public interface TextListener {
        void setText(String text);
    }

    public EngineUtil engine;
    public String template;
    public TextListener listener;
    public String text;

    public TextBinding(EngineUtil engine, String template, TextListener listener) {
        this.engine = engine;
        this.template = template;
        this.listener = listener;
        for (String variable : DynamicValue.variableNames(template.replace('@', '#')))
            engine.watchVariable(variable, this);
        update(null, null);
    }

    public String getText() {
        return text;
    }

    /** Builds the text again and sends it to the listener. */
    public void update(String variable, String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            int end = i + 1;
            while (c == '@' && end < template.length() && DynamicValue.isNameChar(template.charAt(end)))
                end++;
            if (end > i + 1) {
                out.append(engine.variables.get(template.substring(i + 1, end)));
                i = end - 1;
            } else {
                out.append(c);
            }
        }
        text = out.toString();
        if (listener != null)
            listener.setText(text);
    }
}
