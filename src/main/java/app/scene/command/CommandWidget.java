/*
 * Parses a command element and, when executed, runs its command if the condition is nonzero,
 * either at once or after a delay on the main looper. commandRunner handles unlock and vibrate
 * through the host and forwards any other command to the command sink with the scene type and
 * extend text.
 */
package app.scene.command;

import ui.engine.EngineUtil;

import ui.value.DynamicValue;

import android.os.Handler;
import android.os.Looper;

import org.xmlpull.v1.XmlPullParser;

// Command element: runs its command when the condition holds, optionally delayed
public class CommandWidget extends Command
{
    // command name; "unlock" and "vibrate" are handled here, the rest goes to the command sink
    public String command;

    public CommandWidget(EngineUtil host)
    {
        super(host);
    }

    @Override
    public boolean parse(XmlPullParser parser, String tag)
    {
        try
        {
            command = parser.getAttributeValue(null, "command");

            condition= new DynamicValue(host, null,  parser.getAttributeValue(null, "condition"), 1, null, false);
            String delayValue= parser.getAttributeValue(null, "delay");
            // A non-numeric delay throws NumberFormatException, which the catch below turns into a
            // false result.
            if (delayValue != null) delay= Integer.parseInt(delayValue);
            delayCondition= new DynamicValue(host, null,  parser.getAttributeValue(null, "delayCondition"),1, null, false);

            parseScene(parser);
            return true;
        }
        catch (Exception ex) { ex.printStackTrace(); return false;}
    }

    @Override
    public void execute()
    {
        // The condition is updated before each check, so execute sees its current value.
        condition.update(null, null);
        if (condition.getValue() != 0)
        {
            // Delays only when delayCondition is exactly 1 and delay is nonzero; delay 500 posts
            // the runner 500 ms later.
            if (delayCondition.getValue() == 1 && delay != 0)
            {
                new Handler(Looper.getMainLooper()).postDelayed(commandRunner, delay);
            }
            else
            {
                commandRunner.run();
            }
        }
    }

    public Runnable commandRunner= new Runnable()
    {
        @Override
        public void run()
        {

            // Unlock vibrates before unlocking.
            if (command.equals("unlock"))
            {
                host.vibrate(50);
                host.commandSink.unlock();
            }
            else
            if (command.equals("vibrate"))
            {
                host.vibrate(50);
            }
            else
            {
                // Null extend sends a null value.
                String extendValue= extend != null ?extend.getText() :null;
                
                host.commandSink.send(command, sceneType, extendValue);
            }
        }
    };

}
