/*
 * Lets the player type a name (at most 6 characters, any input) and save it with a single command.
 * The name is added with the game canvas's current score to that canvas's current record. The
 * score is then marked saved and the display switches back to the game canvas.
 */
package cyronix;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class NameEntryForm extends Form implements CommandListener {

    TextField nameField;
    Command saveCommand = new Command("\u4fdd\u5b58", Command.STOP, 1);

    NameEntryForm(){
        super("\u606d\u559c\u8fdb\u5165\u524d\u4e94\u540d");
        nameField = new TextField("\u5c0a\u59d3\u5927\u540d", "", 6, TextField.ANY);
        addCommand(saveCommand);
        setCommandListener(this);
        append(nameField);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Record the entered name with the current score, then return to the game
        Rocket.gameCanvas.currentRecord().addScore(nameField.getString(), Rocket.gameCanvas.score);
        Rocket.gameCanvas.scoreSaved = 1;
        // Clears the field so it starts empty if this form is shown again.
        nameField.setString("");
        Rocket.gameCanvas.refresh = true;
        Display.getDisplay(Rocket.instance).setCurrent(Rocket.gameCanvas);
    }
}
