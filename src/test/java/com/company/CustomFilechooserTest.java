/*
 * Drives the real CustomFilechooser dialogs end to end. A background thread finds each dialog
 * window by its title with xdotool and types a path or presses Escape, while the dialog blocks the
 * JavaFX thread. The tests check the chosen file, that CustomFilechooser.defaultFile moves to the
 * folder of each choice, that cancelling returns null and leaves that folder alone, and that the
 * multiple-choice option throws.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javafx.stage.FileChooser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomFilechooserTest extends FxTestBase {

    // Opens a dialog on the JavaFX thread and answers it from the keyboard, as a user would:
    // the typed path, or Escape when it is null.
    private static File answer(String title, String typed, Callable<File> dialog) throws Exception {
        // The keyboard thread must start before onFx, because the dialog call blocks until it is
        // answered.
        Thread keyboard = new Thread(() -> {
            // xdotool's type takes every word after it as text, so each step is a call of its own.
            String keys = typed == null ? "xdotool key Escape" : "xdotool key ctrl+l && xdotool type --delay 10 '" + typed + "' && sleep 0.5 && xdotool key Return";
            try {
                // timeout 20 limits the search for the window, the ^ and $ anchors match only a
                // window with exactly this title, and head -1 takes the first match.
                new ProcessBuilder("bash", "-c", "id=$(timeout 20 xdotool search --sync --onlyvisible --name '^" + title + "$' | head -1)"
                        + " && sleep 0.5 && xdotool windowfocus --sync $id && " + keys).inheritIO().start().waitFor();
            } catch (IOException | InterruptedException e) {
                // Wraps the checked exceptions so the Runnable can throw them; the dialog then
                // gets no answer and onFx fails after its 60-second wait.
                throw new IllegalStateException(e);
            }
        });
        // As a daemon, a keyboard thread that is still searching cannot keep the JVM alive.
        keyboard.setDaemon(true);
        keyboard.start();
        File chosen = onFx(dialog);
        // join waits until xdotool finishes, so the next dialog's window search starts only after
        // this one is done.
        keyboard.join();
        return chosen;
    }

    @Test
    void chosenFilesAndFoldersBecomeTheNextStartFolder(@TempDir Path folder) throws Exception {
        Path text = Files.writeString(folder.resolve("notes.txt"), "notes");
        Path pictures = Files.createDirectory(folder.resolve("pictures"));
        // This is a shared static start folder, which the later dialogs both read and change.
        CustomFilechooser.defaultFile = folder.toFile();

        File opened = answer("Open Resource File", text.toString(), () -> CustomFilechooser.ShowSimpleOpenFileChooser(null));
        assertEquals(text.toFile(), opened);
        // Opening a file moves the start folder to the file's parent folder, not to the file.
        assertEquals(folder.toFile(), CustomFilechooser.defaultFile);

        // A name without a folder is taken from the start folder.
        File directory = answer("Choose directory", "pictures", () -> CustomFilechooser.ShowSelectDirectoryChooser(null));
        assertEquals(pictures.toFile(), directory);
        // Choosing a directory makes that directory itself the next start folder.
        assertEquals(pictures.toFile(), CustomFilechooser.defaultFile);

        FileChooser.ExtensionFilter filter = CustomFilechooser.Filters.IMAGE.filter;
        File saved = answer("Save Resource File", "picture.png",
                () -> CustomFilechooser.ShowSpecificFileChooser(filter, CustomFilechooser.SaveOption.SAVE_OPTION, null));
        // The bare name resolves against pictures, which shows that the previous choice moved the
        // start folder.
        assertEquals(pictures.resolve("picture.png").toFile(), saved);

        File openedAgain = answer("Open Resource File", "../notes.txt",
                () -> CustomFilechooser.ShowSpecificFileChooser(CustomFilechooser.Filters.TEXT.filter, CustomFilechooser.SaveOption.OPEN_OPTION, null));
        // The typed "../notes.txt" may come back in an uncanonical form, so both files are
        // compared through getCanonicalFile.
        assertEquals(text.toFile(), openedAgain.getCanonicalFile());
        assertEquals(folder.toFile(), CustomFilechooser.defaultFile.getCanonicalFile());
    }

    @Test
    void cancelledDialogsReturnNullAndKeepTheStartFolder(@TempDir Path folder) throws Exception {
        CustomFilechooser.defaultFile = folder.toFile();
        assertNull(answer("Open Resource File", null, () -> CustomFilechooser.ShowSimpleOpenFileChooser(null)));
        assertNull(answer("Save Resource File", null,
                () -> CustomFilechooser.ShowSpecificFileChooser(CustomFilechooser.Filters.ALL.filter, CustomFilechooser.SaveOption.SAVE_OPTION, null)));
        assertNull(answer("Choose directory", null, () -> CustomFilechooser.ShowSelectDirectoryChooser(null)));
        // Three cancelled dialogs, each returning null, leave defaultFile where the test set it.
        assertEquals(folder.toFile(), CustomFilechooser.defaultFile);
    }

    @Test
    void multipleChoiceIsNotSupported() {
        assertThrows(UnsupportedOperationException.class, () -> CustomFilechooser.ShowSpecificFileChooser(
                CustomFilechooser.Filters.ALL.filter, CustomFilechooser.SaveOption.MULTI_OPTION, null));
    }
}
