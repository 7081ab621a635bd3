package org.chromium.content.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandLineTest {
    @Test
    public void switchRules() throws Exception {
        File file = File.createTempFile("cmd", ".txt");
        FileWriter writer = new FileWriter(file);
        writer.write("prog --a=1\n--b  x\n");
        writer.close();
        CommandLine.initFromFile(file.getPath());
        file.delete();
        CommandLine cl = CommandLine.getInstance();
        cl.appendSwitchesAndArguments(new String[] {"", "--a=2=3", "y", "--", "--c"});
        assertEquals("2=3", cl.getSwitchValue("a", null));   // later wins, value keeps '='
        assertTrue(cl.hasSwitch("b"));
        assertEquals("d", cl.getSwitchValue("b", "d"));   // no value: the default
        assertFalse(cl.hasSwitch("c"));   // after "--" it is an argument
        assertEquals("prog --a=1 --b --a=2=3 x y --c", cl.getNativeCommandLineString());

        cl.resetNativeCommandLineFromJavaArray("--p --e".split(" "));
        assertEquals("--p --e", cl.getNativeCommandLineString());
        assertFalse(cl.hasSwitch("a"));
        assertFalse(cl.hasSwitch("p"));   // the program name
        assertTrue(cl.hasSwitch("e"));

        CommandLine.initFromFile(file.getPath());   // no file: empty
        assertFalse(CommandLine.getInstance().hasSwitch("e"));
        assertEquals("", CommandLine.getInstance().getNativeCommandLineString());
    }
}
