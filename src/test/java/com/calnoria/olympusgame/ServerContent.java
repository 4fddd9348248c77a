package com.calnoria.olympusgame;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** A copy of the server stand-in's content with some of it changed, for the server a test starts. */
final class ServerContent {
    private final File dir;

    interface Edit {
        void apply(JSONObject json) throws Exception;
    }

    /** Copies stubs/server/data into dir and has the next server start read the copy. */
    ServerContent(File dir) throws Exception {
        this.dir = dir;
        dir.mkdirs();
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("gameserver.data", dir.getAbsolutePath());
    }

    /** Changes one file of the copy, e.g. "config.json". */
    ServerContent edit(String name, Edit edit) throws Exception {
        Path file = new File(dir, name).toPath();
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file)));
        edit.apply(json);
        Files.write(file, json.toString(1).getBytes());
        return this;
    }
}
