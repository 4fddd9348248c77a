package com.calnoria.olympusgame;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** A copy of the server stand-in's content with some of the config changed, for the server a test starts. */
final class ServerContent {
    private ServerContent() {
    }

    interface Edit {
        void apply(JSONObject json) throws Exception;
    }

    /** Copies stubs/server/data into dir, changes config.json and start.json, and has the next server start read it. */
    static void use(File dir, Edit config, Edit start) throws Exception {
        dir.mkdirs();
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        edit(new File(dir, "config.json").toPath(), config);
        edit(new File(dir, "start.json").toPath(), start);
        System.setProperty("gameserver.data", dir.getAbsolutePath());
    }

    private static void edit(Path file, Edit edit) throws Exception {
        if (edit == null) return;
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file)));
        edit.apply(json);
        Files.write(file, json.toString(1).getBytes());
    }
}
