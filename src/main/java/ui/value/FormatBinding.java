package ui.value;

import ui.engine.EngineUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A format (as String.format takes it) filled with the values of comma-separated expressions. The
 * text is sent to the listener at once and again whenever one of the values changes. %d, %x, %o
 * and %c take the value as a whole number, the others as a float.
 */
public class FormatBinding implements DynamicValue.PropertyListener {

    static final Pattern CONVERSION = Pattern.compile("%[-#+ 0,(]*\\d*(?:\\.\\d+)?([a-zA-Z%])");

    public String format;
    public ArrayList<DynamicValue> values = new ArrayList<>();
    public ArrayList<Character> conversions = new ArrayList<>();
    public TextBinding.TextListener listener;
    public String text;

    public FormatBinding(EngineUtil engine, String format, String paras, TextBinding.TextListener listener) {
        this.format = format;
        Matcher m = CONVERSION.matcher(format);
        while (m.find()) {
            char c = m.group(1).charAt(0);
            if (c != '%' && c != 'n')
                conversions.add(Character.toLowerCase(c));
        }
        if (paras != null) {
            for (String expression : paras.split(","))
                values.add(new DynamicValue(engine, null, expression.trim(), 0f, null, false));
        }
        this.listener = listener;
        for (DynamicValue value : values)
            value.listener = this;
        setProperty(null, 0f);
    }

    public String getText() {
        return text;
    }

    @Override
    public void setProperty(String name, float value) {
        Object[] args = new Object[values.size()];
        for (int i = 0; i < args.length; i++) {
            float v = values.get(i).getValue();
            char c = i < conversions.size() ? conversions.get(i) : 'f';
            args[i] = c == 'd' || c == 'x' || c == 'o' ? (Object) (int) v : c == 'c' ? (Object) (char) v : (Object) v;
        }
        text = String.format(Locale.US, format, args);
        if (listener != null)
            listener.setText(text);
    }
}
