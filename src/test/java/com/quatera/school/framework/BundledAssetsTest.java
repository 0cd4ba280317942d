/*
 * Gathers every asset name the game can load and opens each one from the app's assets through
 * libGDX's Android file layer. The names come from the regions manifest, each ResourceManager
 * atlas set (with "%d" names expanded over story-script rows), every final String in
 * TextureAtlasConstants and the POPPIN_PNG image. For each .txt atlas, every page image is decoded
 * and its size compared with the size the atlas declares, and the atlas's regions are compared
 * with the manifest; other names are only decoded as images. Problems are collected into one list,
 * so a single run reports all of them. Manifest patterns are expanded by expand and choices, which
 * read static-data JSON tables that table caches by name.
 */
package com.quatera.school.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.school.constant.TextureAtlasConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the bundled atlases and images from the app's assets, as the game does, and checks them
 * against tools/assets/regions.txt, the list of regions the code asks for (its header tells the
 * name patterns, expanded here over the bundled static tables).
 */
@RunWith(RobolectricTestRunner.class)
public class BundledAssetsTest {
    /**
     * Matches one brace group with no nesting; the text inside goes to FIELD, RANGE or the "|"
     * split, in that order.
     */
    private static final Pattern BRACE = Pattern.compile("\\{[^}]*\\}");
    /**
     * Matches table.column, then an optional ?filter=values, then an optional :format. For
     * example, "story_script.target_id?action=31" gives table story_script, column target_id,
     * filter column action, values 31 and no format.
     */
    private static final Pattern FIELD = Pattern.compile("(\\w+)\\.(\\w+)(?:\\?(\\w+)=([^:]*))?(?::(.*))?");
    /**
     * Matches an inclusive range such as "1..3" or "-1..1"; negative bounds are allowed.
     */
    private static final Pattern RANGE = Pattern.compile("(-?\\d+)\\.\\.(-?\\d+)");

    private final Files files;
    /**
     * JSON tables keyed by table name, filled on first use by table().
     */
    private final Map<String, JsonNode> tables = new LinkedHashMap<>();

    public BundledAssetsTest() {
        Application app = RuntimeEnvironment.getApplication();
        // Reads from the Robolectric application's asset manager; false means external files are
        // not used.
        files = new DefaultAndroidFiles(app.getAssets(), app, false);
    }

    @Test
    public void everyAtlasAndImageLoadsWithTheRegionsTheCodeAsksFor() throws Exception {
        // Needed before any Pixmap can be decoded.
        GdxNativesLoader.load();
        // Relative path, resolved against the working directory of the test run.
        Map<String, Set<String>> expected = readManifest(new File("tools/assets/regions.txt"));
        List<String> problems = new ArrayList<>();

        // Every asset of every set ResourceManager loads, and every bundled TextureAtlasConstants
        // name (loaded after the logo, before and at game start).
        Set<String> assets = new TreeSet<>(expected.keySet());
        for (ResourceManager.TextureAtlasSet set : ResourceManager.TextureAtlasSet.values()) {
            for (String name : set.assetNames) {
                if (name.isEmpty()) {
                    continue; // a downloaded atlas (TextureAtlasConstants.HOME_DECO), not bundled
                } else if (name.contains("%d")) {
                    // Adds one asset per target_id of the story_script rows whose action is 31.
                    for (String id : expand("{story_script.target_id?action=31}")) {
                        assets.add(String.format(name, Integer.parseInt(id)));
                    }
                } else {
                    assets.add(name);
                }
            }
        }
        for (Field field : TextureAtlasConstants.class.getFields()) {
            if (Modifier.isFinal(field.getModifiers()) && field.getType() == String.class) {
                assets.add((String) field.get(null));
            }
        }
        assets.add(ResourceManager.POPPIN_PNG);

        for (String name : assets) {
            FileHandle file = files.internal(name);
            if (!file.exists()) {
                problems.add("missing " + name);
            } else if (name.endsWith(".txt")) {
                // Parses the atlas text without flipping; page image files are resolved next to
                // the atlas.
                TextureAtlasData data = new TextureAtlasData(file, file.parent(), false);
                for (TextureAtlasData.Page page : data.getPages()) {
                    Pixmap pixmap = new Pixmap(page.textureFile);
                    // A page whose image size differs from the declared size is reported.
                    if (pixmap.getWidth() != page.width || pixmap.getHeight() != page.height) {
                        problems.add(name + ": page size differs from " + page.textureFile.name());
                    }
                    // Frees the decoded image's native memory before the next page.
                    pixmap.dispose();
                }
                Set<String> regions = new TreeSet<>();
                for (TextureAtlasData.Region region : data.getRegions()) {
                    // Uses the same "name#index" form as the manifest, where index -1 marks a
                    // region without an index.
                    regions.add(region.name + "#" + region.index);
                }
                // An atlas absent from the manifest expects no regions, so only its loading is
                // checked.
                Set<String> absent = new TreeSet<>(expected.getOrDefault(name, Collections.emptySet()));
                absent.removeAll(regions);
                if (!absent.isEmpty()) {
                    problems.add(name + " lacks " + absent);
                }
            } else {
                new Pixmap(file).dispose();
            }
        }
        // Comparing against an empty list makes a failure print every problem at once.
        assertEquals(Collections.emptyList(), problems);
        // Guards against a manifest that parses to nothing, which would let the region checks pass
        // without checking anything.
        assertFalse(expected.get("image/item_1.txt").isEmpty());
    }

    /**
     * Atlas or image name -> expected "region#index" names (index -1 for a plain name).
     */
    private Map<String, Set<String>> readManifest(File manifest) throws Exception {
        Map<String, Set<String>> result = new LinkedHashMap<>();
        List<String> current = new ArrayList<>();
        for (String raw : java.nio.file.Files.readAllLines(manifest.toPath(), StandardCharsets.UTF_8)) {
            // A line starting with "#" is skipped. A trailing comment starts at a "#" with
            // whitespace before it and whitespace or the line end after it, so "foo#2 # note"
            // keeps "foo#2".
            String line = raw.startsWith("#") ? "" : raw.split("\\s#(?=\\s|$)")[0].trim();
            if (line.isEmpty()) {
                continue;
            }
            // Only the first space-separated token counts.
            String pattern = line.split(" ")[0];
            if (pattern.startsWith("[")) {
                // A "[pattern]" header names the atlases that following lines fill; a repeated
                // header replaces an atlas's set with an empty one. Lines before any header add
                // nothing, because current starts empty.
                current = expand(pattern.substring(1, pattern.length() - 1));
                for (String atlas : current) {
                    result.put(atlas, new TreeSet<>());
                }
                continue;
            }
            for (String name : expand(pattern)) {
                // A name without "#" is a plain region, so it gets index -1.
                String region = name.contains("#") ? name : name + "#-1";
                for (String atlas : current) {
                    result.get(atlas).add(region);
                }
            }
        }
        return result;
    }

    /**
     * The names a regions.txt pattern stands for; braces over a table take one row at a time.
     */
    private List<String> expand(String pattern) throws Exception {
        // The parts alternate literal text and brace groups and end with the trailing literal,
        // which may be empty.
        List<String> parts = new ArrayList<>();
        Matcher braces = BRACE.matcher(pattern);
        int last = 0;
        String table = null;
        while (braces.find()) {
            parts.add(pattern.substring(last, braces.start()));
            parts.add(braces.group());
            Matcher field = FIELD.matcher(braces.group().substring(1, braces.group().length() - 1));
            // Rows come from the table of the last field brace seen.
            if (field.matches()) {
                table = field.group(1);
            }
            last = braces.end();
        }
        parts.add(pattern.substring(last));
        List<JsonNode> rows = new ArrayList<>();
        if (table == null) {
            // With no table, one null row expands the pattern once; literals, ranges and "|"
            // alternatives never read the row.
            rows.add(null);
        } else {
            table(table).forEach(rows::add);
        }
        Set<String> names = new LinkedHashSet<>();
        for (JsonNode row : rows) {
            // Builds the cross product of the parts, starting from one empty string. For example,
            // "a{1..2}{x|y}" gives a1x, a1y, a2x, a2y.
            List<String> combos = new ArrayList<>(Collections.singletonList(""));
            for (String part : parts) {
                List<String> choices = choices(part, row);
                if (choices == null) {
                    // The row fails its filter, so it contributes no names.
                    combos.clear();
                    break;
                }
                List<String> next = new ArrayList<>();
                for (String combo : combos) {
                    for (String choice : choices) {
                        next.add(combo + choice);
                    }
                }
                combos = next;
            }
            // The LinkedHashSet merges names repeated across rows and keeps first-seen order.
            names.addAll(combos);
        }
        return new ArrayList<>(names);
    }

    /**
     * The values one part of a pattern takes for a row, or null when the row is filtered out.
     */
    private static List<String> choices(String part, JsonNode row) {
        if (!part.startsWith("{")) {
            return Collections.singletonList(part);
        }
        String body = part.substring(1, part.length() - 1);
        Matcher field = FIELD.matcher(body);
        Matcher range = RANGE.matcher(body);
        List<String> out = new ArrayList<>();
        if (field.matches()) {
            if (field.group(3) != null
                    && !Arrays.asList(field.group(4).split(",")).contains(row.path(field.group(3)).asText())) {
                return null;
            }
            JsonNode value = row.path(field.group(2));
            // An array column gives one choice per element; any other value gives a single choice.
            for (JsonNode v : value.isArray() ? value : Collections.singletonList(value)) {
                String format = field.group(5);
                // Null, missing and empty values are skipped; a row left with no choices yields an
                // empty product, not null.
                if (v.isNull() || v.isMissingNode() || v.asText().isEmpty()) {
                    continue;
                } else if ("png".equals(format)) {
                    // The "png" format lowercases the value and drops ".png", so "Icon_A.PNG"
                    // becomes "icon_a".
                    out.add(v.asText().toLowerCase().replace(".png", ""));
                } else if (format != null) {
                    // Numbers are passed as long so integer formats apply; 7 with "%03d" gives
                    // "007".
                    out.add(v.isNumber() ? String.format(format, v.asLong()) : String.format(format, v.asText()));
                } else {
                    out.add(v.asText());
                }
            }
        } else if (range.matches()) {
            for (int i = Integer.parseInt(range.group(1)); i <= Integer.parseInt(range.group(2)); i++) {
                out.add(String.valueOf(i));
            }
        } else {
            // The limit -1 keeps empty alternatives, so "{|_b}" gives "" and "_b".
            out.addAll(Arrays.asList(body.split("\\|", -1)));
        }
        return out;
    }

    private JsonNode table(String name) throws Exception {
        if (!tables.containsKey(name)) {
            // Reads staticdata/<name>.json; the rows sit under the root property with the same
            // name. path() gives a missing node if that property is absent, and a missing node
            // iterates as empty.
            String json = files.internal("staticdata/" + name + ".json").readString("UTF-8");
            tables.put(name, new ObjectMapper().readTree(json).path(name));
        }
        return tables.get(name);
    }
}
