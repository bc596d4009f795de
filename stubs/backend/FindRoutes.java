/* The goods ("find") pages on the stand-in back end: a catalogue the back office uploads (goods in four
 * categories, scene videos, introduction pages), listed on the home page, searched by title, with the
 * views and search words the app sends counted; the most searched words are the hot words. */
package backend;

import static backend.BackendStandIn.map;
import static backend.BackendStandIn.reply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FindRoutes {
    private static final String[] CATEGORIES = {"iot", "zhs", "xid", "oth"};

    static void add(BackendStandIn s) {
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, String> categoryTitles = new LinkedHashMap<>();
        Map<String, Integer> words = new LinkedHashMap<>();
        // back office: module is a category (iot, zhs, xid, oth), "scene" or "introduce"
        s.routes.put("/admin/found/gd/save", p -> {
            Map<String, Object> item = new LinkedHashMap<>(p);
            item.put("id", items.size() + 1);
            item.put("look", 0);
            items.add(item);
            if (p.get("categoryTitle") != null) categoryTitles.put(p.get("module"), p.get("categoryTitle"));
            return reply(200, "", item);
        });
        s.routes.put("/api/found/gd/getHomeList", p -> {
            Map<String, Object> info = new LinkedHashMap<>();
            for (String c : CATEGORIES)
                info.put(c + "Details", map("title", categoryTitles.getOrDefault(c, c), "list", of(items, c::equals, "")));
            return reply(200, "", map("infoList", info, "sceneList", of(items, "scene"::equals, ""),
                    "introduceList", of(items, "introduce"::equals, "")));
        });
        s.routes.put("/api/found/gd/search", p -> {
            String title = p.getOrDefault("title", "");
            words.merge(title, 1, Integer::sum);
            return reply(200, "", map("infoList", of(items, m -> List.of(CATEGORIES).contains(m), title),
                    "sceneList", of(items, "scene"::equals, title), "introduceList", of(items, "introduce"::equals, title)));
        });
        s.routes.put("/api/found/gd/getSearchHotWordList", p -> {
            List<String> hot = new ArrayList<>(words.keySet());
            hot.sort((a, b) -> words.get(b) - words.get(a));
            return reply(200, "", hot);
        });
        s.routes.put("/api/found/gd/addLookCount", p -> {
            for (Map<String, Object> item : items)
                if (String.valueOf(item.get("id")).equals(p.get("id")) && item.get("module").equals(p.get("module")))
                    item.put("look", (Integer) item.get("look") + 1);
            return reply(200, "", null);
        });
    }

    private static List<Map<String, Object>> of(List<Map<String, Object>> items,
                                                java.util.function.Predicate<Object> module, String title) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : items)
            if (module.test(item.get("module")) && String.valueOf(item.get("title")).contains(title)) out.add(item);
        return out;
    }
}
