// Stand-in server: news and their comments (see CouncilServer).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class NewsRoutes {

    static void register(CouncilServer s) throws JSONException {
        // older announcements, and comments on news item 4, enough for their lists to page
        for (int i = 32; i >= 1; i--) {
            s.table("news").add(0, new JSONObject().put("id", String.valueOf(100 + i)).put("type", "etelaeeyeha")
                    .put("subject", "اطلاعیه شماره " + i).put("mydate", String.format("1402/%02d/%02d", 1 + i / 10, 1 + i % 10)).put("images_address", "")
                    .put("full_description", "<p>متن اطلاعیه شماره " + i + "</p>").put("hits", "0").put("isgood", "0").put("featured", "0"));
            s.table("comments").add(0, new JSONObject().put("id", String.valueOf(100 + i)).put("news_id", "4").put("news_type", "news")
                    .put("name", "شهروند " + i).put("comment_text", "نظر شماره " + i).put("isgood", "0").put("ispoor", "0").put("date", "1403/03/06"));
        }
        // the media of the seed's mp3 and mp4 items (a few bytes: nothing decodes them under test)
        s.putFile("app_files/media/jalase_45.mp3", "ID3 jalase 45".getBytes(StandardCharsets.UTF_8));
        s.putFile("app_files/media/jashn_bahare.mp4", "ftypmp42 jashn".getBytes(StandardCharsets.UTF_8));

        s.on("app_files/registered_route/get_last_news.php", r -> {
            r.user();
            String type = r.get("type_of_last_news");
            int cat = r.getInt("cat_id", 0);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject item : newestFirst(s.table("news"))) {
                if (item.optString("type").equals(type) && (cat == 0 || item.optInt("cat_id") == cat) && r.matches(item, "subject", "full_description")) {
                    JSONObject category = s.find("news_cats", "cat_id", item.optString("cat_id", "-"));
                    rows.add(pick(item, "id", "subject", "mydate", "images_address", "type", "hits", "isgood", "featured")
                            .put("cat_name", category == null ? "" : category.getString("cat_name")));
                }
            }
            JSONArray categories = new JSONArray();
            for (JSONObject category : s.table("news_cats")) {
                if (category.getString("type").equals(type)) {
                    categories.put(category);
                }
            }
            return page(r, rows).put("cat_list_main", categories);
        });
        s.on("app_files/registered_route/get_news_detailes.php", r -> {
            r.user();
            JSONObject item = s.find("news", "id", r.get("news_id"));
            if (item == null) {
                return new JSONObject().put("success", 1).put("query_sucsees", 404);
            }
            item.put("hits", String.valueOf(item.optInt("hits") + 1));
            String file = item.optString("address_file");
            JSONObject details = pick(item, "id", "subject", "type", "full_description", "images_address", "mydate", "isgood", "ispoor", "hits", "file_type")
                    .put("address_file", file.isEmpty() ? "" : s.baseUrl() + file)
                    .put("count_article_comments", String.valueOf(comments(s, item.getString("id"), item.getString("type")).size()));
            JSONArray related = new JSONArray();
            for (JSONObject other : newestFirst(s.table("news"))) {
                if (other.optString("type").equals(item.getString("type")) && other != item && related.length() < 4) {
                    related.put(pick(other, "id", "subject", "mydate", "images_address", "type"));
                }
            }
            return new JSONObject().put("success", 1).put("query_sucsees", 1).put("news_details", new JSONArray().put(details))
                    .put("list_res", related).put("list_res_cuncil", item.has("members") ? item.getJSONArray("members") : new JSONArray());
        });
        // a like of an item (is_comment 0) or a good/poor vote on a comment (is_comment 1)
        s.on("app_files/registered_route/update_article_like.php", r -> {
            r.user();
            JSONObject row = s.find(r.getInt("is_comment", 0) == 1 ? "comments" : "news", "id", r.get("news_id"));
            if (row == null) {
                return new JSONObject().put("success", 1).put("query_sucsees", 321);
            }
            String key = r.getInt("vote", 1) == 1 ? "isgood" : "ispoor";
            row.put(key, String.valueOf(row.optInt(key) + 1));
            return new JSONObject().put("success", 1).put("query_sucsees", 1);
        });
        s.on("app_files/registered_route/get_comment_list.php", r -> {
            r.user();
            return page(r, comments(s, r.get("news_id"), r.get("news_type")));
        });
        s.on("app_files/registered_route/send_comment.php", r -> {
            JSONObject user = r.user();
            String text = r.get("comment_text").trim();
            if (text.length() < 4 || r.getInt("news_id", 0) < 1) {
                return new JSONObject().put("success", 1).put("query_sucsees", 321);
            }
            s.insert("comments", new JSONObject().put("news_id", r.get("news_id")).put("news_type", r.get("news_type"))
                    .put("name", user.optString("name")).put("comment_text", text).put("isgood", "0").put("ispoor", "0")
                    .put("date", ReportRoutes.now().substring(0, 10)).put("user_id", user.getString("id")));
            return new JSONObject().put("success", 1).put("query_sucsees", 1);
        });
    }

    /** The comments of one item (news_type "shohada": of one martyr), newest first. */
    private static List<JSONObject> comments(CouncilServer s, String newsId, String newsType) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject comment : newestFirst(s.table("comments"))) {
            if (comment.optString("news_id").equals(newsId) && comment.optString("news_type").equals(newsType)) {
                rows.add(comment);
            }
        }
        return rows;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> table) {
        List<JSONObject> rows = new ArrayList<>(table);
        Collections.reverse(rows);
        return rows;
    }

    private static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject picked = new JSONObject();
        for (String key : keys) {
            picked.put(key, row.optString(key));
        }
        return picked;
    }

    /** A page of a list; 23 ("nothing found") only for an empty first page. */
    private static JSONObject page(CouncilServer.Request r, List<JSONObject> rows) throws JSONException {
        return new JSONObject().put("success", 1).put("query_sucsees", rows.isEmpty() && r.getInt("page_id", 0) == 0 ? 23 : 1)
                .put("list_res", r.page(rows));
    }
}
