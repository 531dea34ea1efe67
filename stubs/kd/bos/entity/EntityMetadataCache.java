/*
 * Stand-in for the platform's metadata cache: builds entity types from the project's metadata file
 * (classpath /fcc_metadata.json). Field types are string, int, long, boolean, date,
 * multilingual, "ref X" and "mulref X"; entries nest the same way, and an entry naming a table is
 * a locale collection. Fields keep the order the file declares them in. An entity the file does not
 * declare is schema-less.
 */
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static JSONObject metadata;

    public static synchronized MainEntityType getDataEntityType(String name) {
        if (metadata == null) {
            try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/fcc_metadata.json")) {
                metadata = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return TYPES.computeIfAbsent(name, n -> {
            JSONObject declaration = metadata.getJSONObject(n);
            MainEntityType type = new MainEntityType(n);
            if (declaration != null) {
                define(type, declaration);
                if (declaration.containsKey("operations")) {
                    declaration.getJSONObject("operations").forEach((op, kind) -> type.getOperations().put(op, kind.toString()));
                    type.getRequired().addAll(declaration.getJSONArray("required").toJavaList(String.class));
                }
            }
            return type;
        });
    }

    private static void define(DynamicObjectType type, JSONObject declaration) {
        JSONObject fields = declaration.getJSONObject("fields");
        fields.forEach((name, spec) -> {
            String[] parts = spec.toString().split(" ");
            if ("ref".equals(parts[0])) {
                type.addProperty(new DynamicProperty(name, Kind.REF, null, parts[1], null));
            } else if ("mulref".equals(parts[0])) {
                DynamicObjectType row = new DynamicObjectType(type.getName() + "." + name, "id");
                row.addProperty(new DynamicProperty("fbasedataid", Kind.REF, null, parts[1], null));
                type.addProperty(new DynamicProperty(name, Kind.MULREF, null, parts[1], row));
            } else {
                Kind kind = "multilingual".equals(parts[0]) ? Kind.MULTILINGUAL : Kind.PLAIN;
                type.addProperty(new DynamicProperty(name, kind, parts[0], null, null));
            }
        });
        JSONObject entries = declaration.getJSONObject("entries");
        if (entries != null) {
            entries.forEach((name, value) -> {
                JSONObject entry = (JSONObject) value;
                String table = entry.getString("table");
                DynamicObjectType row = new DynamicObjectType(type.getName() + "." + name, table == null ? "id" : "pkid");
                row.setTable(table);
                define(row, entry);
                type.addProperty(new DynamicProperty(name, table == null ? Kind.ENTRY : Kind.LOCALE, null, null, row));
            });
        }
    }
}
