package com.draneno.konnect;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The device stand-in (stubs/device), run in its own network namespace by netns.sh, with the app
 * pointed at its address. Its log lines tell what the device was asked and told.
 */
public class DeviceStandIn implements AutoCloseable {
    final Process process;
    final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

    DeviceStandIn(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("sh", "stubs/device/netns.sh", "run"));
        command.addAll(Arrays.asList(args));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                lines.add(e.toString());
            }
        });
        reader.setDaemon(true);
        reader.start();
        AppHost.waitFor(() -> saw("ready"));
        System.setProperty("konnect.device", "10.43.0.2");
    }

    boolean saw(String text) {
        synchronized (lines) {
            for (String line : lines) {
                if (line.contains(text)) return true;
            }
        }
        return false;
    }

    /** Runs the app until the device has logged a line holding the text. */
    void waitFor(String text) {
        AppHost.waitFor(() -> saw(text));
    }

    /** Changes the device's state, e.g. "pow 40". */
    void set(String line) throws Exception {
        OutputStream in = process.getOutputStream();
        in.write((line + "\n").getBytes());
        in.flush();
        waitFor("set " + line.split(" ")[0]);
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
        System.setProperty("konnect.device", "127.0.0.1");
    }
}
