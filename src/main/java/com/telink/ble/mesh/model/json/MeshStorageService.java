package com.telink.ble.mesh.model.json;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telink.ble.mesh.model.MeshInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Exports the mesh to JSON files and imports one back. In the JSON the IV index is written in
 * hex (the hotel room number), so a file can be checked against a room before it is imported.
 */
public class MeshStorageService {
    private static final MeshStorageService INSTANCE = new MeshStorageService();
    private static final String IV_INDEX = "ivIndex";

    private final Gson gson = new Gson();

    /**
     * One shared instance, which reuses the same Gson for every call.
     */
    public static MeshStorageService getInstance() {
        return INSTANCE;
    }

    public File exportMeshToJson(File dir, String fileName, MeshInfo mesh) {
        // Gson writes every non-static, non-transient field, including the network and app keys.
        JsonObject json = gson.toJsonTree(mesh).getAsJsonObject();
        // Replaces Gson's decimal value with upper-case hex, e.g. room 1205 becomes "4B5".
        json.addProperty(IV_INDEX, Integer.toHexString(mesh.ivIndex).toUpperCase());
        return exportJson(dir, fileName, json.toString());
    }

    /**
     * Writes json to dir/fileName, replacing any file there; null when it cannot be written.
     */
    public File exportJson(File dir, String fileName, String json) {
        File file = new File(dir, fileName);
        // A directory that cannot be created returns null, just as a failed write does.
        if (!dir.exists() && !dir.mkdirs()) return null;
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(json);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The mesh in an exported file. The phone keeps its own provisioner address from localMesh,
     * moved past the imported nodes when one of them holds it.
     */
    public MeshInfo importExternal(String jsonData, MeshInfo localMesh) {
        JsonObject json = gson.fromJson(jsonData, JsonObject.class);
        // Requires the hex ivIndex key; without it json.get returns null and this line throws.
        int ivIndex = Integer.parseInt(json.get(IV_INDEX).getAsString(), 16);
        // Removed before binding so that Gson never reads the hex string into the int field.
        json.remove(IV_INDEX);
        MeshInfo mesh = gson.fromJson(json, MeshInfo.class);
        mesh.ivIndex = ivIndex;
        if (localMesh != null) {
            mesh.localAddress = localMesh.localAddress;
            if (mesh.getDeviceByMeshAddress(mesh.localAddress) != null) {
                // Example: the kept address 3 is inside a node at 2 with 4 elements, so the phone
                // moves to 6; -1 when the range is full.
                mesh.localAddress = mesh.getNextUnicastAddress(1);
            }
        }
        return mesh;
    }
}
