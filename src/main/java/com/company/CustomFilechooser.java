/*
 * Shows JavaFX open, save and directory dialogs through static helpers that all start in the
 * shared static defaultFile and move it to the folder of each confirmed selection, so the next
 * dialog opens where the last one finished. A cancelled dialog leaves the start folder unchanged.
 */
package com.company;

import java.io.File;

import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Window;

public class CustomFilechooser {
    public enum SaveOption {
        SAVE_OPTION,
        OPEN_OPTION,
        MULTI_OPTION
    }
    enum Filters {
        TEXT ("Text Files",     "*.txt"                     ),
        IMAGE("Image Files",    "*.png", "*.jpg", "*.gif"   ),
        AUDIO("Audio Files",    "*.wav", "*.mp3", "*.aac"   ),
        ALL  ("All Files",      "*.*"                       );

        /**
         * Built once per constant, so the same ExtensionFilter objects are shared by every dialog.
         */
        FileChooser.ExtensionFilter filter;

        Filters(String type, String... extension){
            filter = new FileChooser.ExtensionFilter(type, extension);
        }
    }
    public static File  defaultFile;
    static
    {
        // mkdirs() returns false when the folder already exists or cannot be created, and that
        // result is what gets printed.
        defaultFile = new File(SystemInfo.SysInfo.USER_HOME.toString());
        System.out.println("Created default path: "+SystemInfo.YesNo(defaultFile.mkdirs()));
    }

    public static File ShowSimpleOpenFileChooser(Window win) {
        FileChooser fc = new FileChooser();
        fc.setTitle("Open Resource File");
        fc.setInitialDirectory(defaultFile);
        fc.getExtensionFilters().addAll(
                Filters.TEXT.filter,
                Filters.IMAGE.filter,
                Filters.AUDIO.filter,
                Filters.ALL.filter
        );
        File selectedFile = fc.showOpenDialog(win);
        // A cancelled dialog returns null and keeps the previous start location; else the chosen
        // file's folder becomes it.
        defaultFile = selectedFile==null? defaultFile : selectedFile.getParentFile();
        return selectedFile;
    }

    /**
     * Only the single given filter is offered; the title and dialog kind come from option.
     */
    public static File ShowSpecificFileChooser(FileChooser.ExtensionFilter filter, SaveOption option, Window win) {
        FileChooser fc = new FileChooser();
        File selectedFile;
        fc.setInitialDirectory(defaultFile);
        fc.getExtensionFilters().add(filter);
        switch(option){
            case SAVE_OPTION:
                fc.setTitle("Save Resource File");
                selectedFile = fc.showSaveDialog(win);
                break;
            case OPEN_OPTION:
                fc.setTitle("Open Resource File");
                selectedFile = fc.showOpenDialog(win);
                break;
            case MULTI_OPTION:
                // MULTI_OPTION throws before any dialog opens, so defaultFile is untouched.
                throw new UnsupportedOperationException("This operation isnt supported yet!");
            default:
                // Reached only by a constant not handled above; it reopens the chooser as an open
                // dialog.
                return ShowSpecificFileChooser(filter,SaveOption.OPEN_OPTION,win);
        }
        // The last chosen file's folder becomes the shared start location for later dialogs.
        defaultFile = selectedFile==null? defaultFile : selectedFile.getParentFile();
        return selectedFile;
    }

    public static File ShowSelectDirectoryChooser(Window win){
        DirectoryChooser dc = new DirectoryChooser();
        dc.setInitialDirectory(defaultFile);
        dc.setTitle("Choose directory");
        File selectedDir = dc.showDialog(win);
        // Here the chosen directory itself, not its parent, becomes the start location.
        defaultFile = selectedDir==null? defaultFile : selectedDir;
        return selectedDir;
    }
}
