// Stand-in for the Chromium content engine's CommandLine (the Java and the native command line
// of the engine): a small working replacement. Switches are "--name" or "--name=value"; a lone
// "--" ends the switches; other words are arguments. The native command line is kept as a
// string of the same words: program name, switches, arguments.
package org.chromium.content.common;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandLine {
    private static final String TAG = "CommandLine";
    private static final String SWITCH_PREFIX = "--";
    private static final String SWITCH_TERMINATOR = "--";
    private static final String SWITCH_VALUE_SEPARATOR = "=";

    private static CommandLine sCommandLine = null;

    private final HashMap<String, String> mSwitches = new HashMap<String, String>();
    // Program name first, then the switches, then the arguments.
    private final List<String> mArgs = new ArrayList<String>();
    private int mArgsBegin = 1;

    private CommandLine(String[] args) {
        init(args);
    }

    public static boolean isInitialized() {
        return sCommandLine != null;
    }

    public static CommandLine getInstance() {
        return sCommandLine;
    }

    /** Reads the whitespace-separated command line in the file; without the file it is empty. */
    public static void initFromFile(String path) {
        String[] args = null;
        File file = new File(path);
        if (file.isFile()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] buffer = new byte[(int) file.length()];
                int read = 0;
                while (read < buffer.length) {
                    int n = fis.read(buffer, read, buffer.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                fis.close();
                String text = new String(buffer, 0, read).trim();
                if (!text.isEmpty()) {
                    args = text.split("\\s+");
                }
            } catch (IOException e) {
                Log.w(TAG, "initFromFile(): can not read " + path);
            }
        }
        sCommandLine = new CommandLine(args);
    }

    private void init(String[] args) {
        mSwitches.clear();
        mArgs.clear();
        mArgs.add(args == null || args.length == 0 || args[0] == null ? "" : args[0]);
        mArgsBegin = 1;
        if (args != null) {
            appendSwitchesInternal(args, 1);
        }
    }

    public void appendSwitchesAndArguments(String[] array) {
        appendSwitchesInternal(array, 0);
    }

    private void appendSwitchesInternal(String[] array, int skipCount) {
        boolean parse_switches = true;
        for (int i = skipCount; i < array.length; i++) {
            String arg = array[i];
            if (arg == null || arg.isEmpty()) {
                continue;
            }
            if (parse_switches && arg.equals(SWITCH_TERMINATOR)) {
                parse_switches = false;
                continue;
            }
            if (parse_switches && arg.startsWith(SWITCH_PREFIX)) {
                String[] parts = arg.substring(SWITCH_PREFIX.length()).split(SWITCH_VALUE_SEPARATOR, 2);
                appendSwitchWithValue(parts[0], parts.length > 1 ? parts[1] : null);
            } else {
                mArgs.add(arg);
            }
        }
    }

    private void appendSwitchWithValue(String name, String value) {
        mSwitches.put(name, value == null ? "" : value);
        String combined = SWITCH_PREFIX + name
                + (value == null || value.isEmpty() ? "" : SWITCH_VALUE_SEPARATOR + value);
        mArgs.add(mArgsBegin++, combined);
    }

    public boolean hasSwitch(String name) {
        return mSwitches.containsKey(name);
    }

    /** A switch without a value counts as absent here, as on the native command line. */
    public String getSwitchValue(String name, String defaultValue) {
        String value = mSwitches.get(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public String getNativeCommandLineString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mArgs.size(); i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(mArgs.get(i));
        }
        return builder.toString();
    }

    /** Replaces the whole command line; array[0] is the program name. */
    public void resetNativeCommandLineFromJavaArray(String[] array) {
        init(array);
        Log.i(TAG, "resetNativeCommandLineFromJavaArray(): " + getNativeCommandLineString());
    }
}
