// Stand-in server: citizen reports, their handling by the council and units, and the report builder (see CouncilServer).
package server;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ReportRoutes {

    static void register(CouncilServer s) throws JSONException {
        // older reports of the citizen, enough for a second page of every list
        for (int i = 1; i <= 32; i++) {
            boolean referred = i % 4 == 0;
            s.table("problems").add(new JSONObject().put("id", String.valueOf(i)).put("user_id", "1")
                    .put("difficult_id", String.valueOf(i % 5 + 1)).put("subject", "گزارش شماره " + i + " محله")
                    .put("description", "شرح گزارش شماره " + i + " که یک شهروند از محله خود فرستاده است")
                    .put("phone_to_call", "09120000001").put("address", "خیابان " + i).put("latitude", "0").put("longitude", "0")
                    .put("ip", "127.0.0.1").put("date_time_insert", String.format(Locale.US, "1402/%02d/%02d 08:00", i % 12 + 1, i % 28 + 1))
                    .put("status", referred ? "ارجاع به واحد مربوطه" : "در انتظار بررسی").put("user_can_see_status", referred ? "1" : "0")
                    .put("desc_for_user", "").put("vahed_erja_id", referred ? "1" : "0").put("desc_for_vahed_ejra", ""));
        }
        s.on("app_files/registered_route/get_cat_of_problem.php", r -> {
            r.user();
            JSONArray cats = new JSONArray(s.table("problem_cats"));
            return cats.length() == 0 ? reply(23) : reply(1).put("list_res", cats);
        });
        s.on("app_files/registered_route/add_user_register_city_problem.php", r -> {
            JSONObject user = r.user();
            String subject = r.get("problem_subject").trim();
            if (subject.length() < 3 || subject.length() > 120 || r.get("problem_description").trim().length() < 30
                    || r.get("phone_to_call").trim().length() < 8 || s.find("problem_cats", "id", r.get("difficult_id")) == null) {
                return reply(20);
            }
            JSONObject problem = s.insert("problems", new JSONObject().put("user_id", user.getString("id"))
                    .put("difficult_id", r.get("difficult_id")).put("subject", subject).put("description", r.get("problem_description"))
                    .put("phone_to_call", r.get("phone_to_call")).put("address", r.get("address"))
                    .put("latitude", number(r.get("latitude"))).put("longitude", number(r.get("longitude")))
                    .put("ip", "127.0.0.1").put("date_time_insert", now()).put("status", "در انتظار بررسی").put("user_can_see_status", "0")
                    .put("desc_for_user", "").put("vahed_erja_id", "0").put("desc_for_vahed_ejra", ""));
            for (String path : r.saveFiles()) {
                s.table("problem_images").add(new JSONObject().put("problem_id", problem.getString("id")).put("image_address", path));
            }
            return reply(1);
        });
        s.on("app_files/registered_route/get_last_user_problems.php", r -> {
            String userId = r.user().getString("id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : newestFirst(s)) {
                if (p.getString("user_id").equals(userId)) {
                    // the citizen sees the status, the note and the referral only when the council lets them
                    boolean shown = p.getString("user_can_see_status").equals("1");
                    JSONObject unit = s.find("vaheds", "id", p.getString("vahed_erja_id"));
                    JSONObject org = unit == null ? null : s.find("sazmans", "id", unit.getString("sazman_id"));
                    rows.add(row(s, p, "id", "subject", "date_time_insert", "phone_to_call", "address", "description")
                            .put("status", shown ? p.getString("status") : "0").put("desc_for_user", p.getString("desc_for_user"))
                            .put("vahed_erja", unit == null ? "" : unit.getString("name_vahed"))
                            .put("name_sazman", org == null ? "" : org.getString("name_sazman"))
                            .put("have_images_list", images(s, p).length()));
                }
            }
            return page(r, rows);
        });
        s.on("app_files/council_route/get_problem_list.php", r -> {
            if (!council(r)) {
                return reply(320);
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : newestFirst(s)) {
                JSONObject row = row(s, p, "id", "subject", "status", "user_can_see_status", "date_time_insert");
                if (r.matches(row, "subject", "name", "difficult_name")) {
                    rows.add(row);
                }
            }
            return page(r, rows);
        });
        s.on("app_files/council_route/get_problem_detailes.php", r -> {
            JSONObject p = s.find("problems", "id", r.get("problem_id"));
            if (!council(r) || p == null) {
                return reply(320);
            }
            JSONObject unit = s.find("vaheds", "id", p.getString("vahed_erja_id"));
            JSONObject details = row(s, p, "id", "subject", "date_time_insert", "description", "phone_to_call", "address", "ip",
                    "user_can_see_status", "status", "latitude", "longitude", "vahed_erja_id", "desc_for_vahed_ejra", "desc_for_user");
            JSONObject org = unit == null ? null : s.find("sazmans", "id", unit.getString("sazman_id"));
            details.put("my_mobile", s.find("users", "id", p.getString("user_id")).getString("mobile"))
                    .put("vahed_erja", unit == null ? "" : unit.getString("name_vahed"))
                    .put("sazman_id", org == null ? "0" : org.getString("id"))
                    .put("name_sazman", org == null ? "" : org.getString("name_sazman"));
            return reply(1).put("problem_details", new JSONArray().put(details)).put("images_list", images(s, p))
                    .put("list_res_payamha", payams(s, p));
        });
        s.on("app_files/council_route/get_problem_comments_from_id.php", r -> {
            JSONObject p = s.find("problems", "id", r.get("problem_id"));
            if (!council(r) || p == null) {
                return reply(320);
            }
            JSONArray comments = new JSONArray();
            for (JSONObject c : s.table("problem_comments")) {
                if (c.getString("problem_id").equals(p.getString("id"))) {
                    comments.put(new JSONObject().put("id", c.getString("id")).put("subject", p.getString("subject"))
                            .put("comment_body", c.getString("comment_body")).put("date_time", c.getString("date_time"))
                            .put("name", s.find("users", "id", c.getString("user_id")).getString("name")));
                }
            }
            return comments.length() == 0 ? reply(404) : reply(1).put("list_res", comments);
        });
        s.on("app_files/council_route/add_problem_comment.php", r -> {
            JSONObject user = r.user();
            if (!council(r) || s.find("problems", "id", r.get("problem_id")) == null || r.get("comment_body").trim().length() < 4) {
                return reply(321);
            }
            s.insert("problem_comments", new JSONObject().put("problem_id", r.get("problem_id")).put("user_id", user.getString("id"))
                    .put("comment_body", r.get("comment_body").trim()).put("date_time", now()));
            return reply(1);
        });
        s.on("app_files/council_route/get_sazman_vahed_list.php", r -> {
            if (!council(r)) {
                return reply(320);
            }
            JSONArray units = new JSONArray();
            for (JSONObject unit : s.table("vaheds")) {
                if (unit.getString("sazman_id").equals(r.get("sazman_id"))) {
                    units.put(unit);
                }
            }
            return reply(1).put("list_res_sazman", new JSONArray(s.table("sazmans"))).put("list_res_vahed", units);
        });
        s.on("app_files/council_route/update_problem_status.php", r -> {
            JSONObject p = s.find("problems", "id", r.get("id_for_edit"));
            if (!council(r) || p == null) {
                return reply(320);
            }
            // the app sends the unit's id under vahed_erja; replies give its name under that key
            String unit = s.find("vaheds", "id", r.get("vahed_erja")) == null ? "0" : r.get("vahed_erja");
            p.put("status", r.get("status")).put("desc_for_user", r.get("desc_for_user")).put("vahed_erja_id", unit)
                    .put("desc_for_vahed_ejra", r.get("desc_for_vahed_ejra"))
                    .put("user_can_see_status", r.get("user_can_see_status").equals("1") ? "1" : "0");
            return reply(1);
        });
        s.on("app_files/vahed_route/get_list_problem_of_vahed.php", r -> {
            String unit = r.user().optString("vahed_id", "0");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : newestFirst(s)) {
                JSONObject row = row(s, p, "id", "subject", "date_time_insert");
                if (p.getString("vahed_erja_id").equals(unit) && r.matches(row, "subject", "name", "difficult_name")) {
                    rows.add(row);
                }
            }
            return unit.equals("0") ? reply(320) : page(r, rows);
        });
        s.on("app_files/vahed_route/get_vahed_problem_details.php", r -> {
            JSONObject p = unitProblem(s, r);
            if (p == null) {
                return reply(320);
            }
            JSONObject unit = s.find("vaheds", "id", p.getString("vahed_erja_id"));
            JSONObject details = row(s, p, "id", "subject", "description", "phone_to_call", "address", "vahed_erja_id",
                    "desc_for_vahed_ejra", "latitude", "longitude").put("vahed_erja", unit.getString("name_vahed"))
                    .put("sazman_id", unit.getString("sazman_id"))
                    .put("name_sazman", s.find("sazmans", "id", unit.getString("sazman_id")).getString("name_sazman"));
            return reply(1).put("problem_details", new JSONArray().put(details)).put("images_list", images(s, p))
                    .put("list_res_payamha", payams(s, p));
        });
        s.on("app_files/vahed_route/send_vahed_payam_for_problem.php", r -> {
            JSONObject p = unitProblem(s, r);
            if (p == null || r.get("payam").trim().length() < 7) {
                return reply(320);
            }
            s.insert("problem_payams", new JSONObject().put("problem_id", p.getString("id")).put("user_id", r.user().getString("id"))
                    .put("vahed_id", p.getString("vahed_erja_id")).put("payam", r.get("payam").trim()).put("date_time_insert", now()));
            return reply(1);
        });
        s.on("app_files/council_route/create_report_problem_pdf.php", r -> {
            int from = day(r.get("tarikh_az"));
            int to = day(r.get("tarikh_ta"));
            String type = r.get("nemodar_type");
            if (!council(r) || from < 0 || to < 0 || !(type.equals("pdf") || type.equals("chart"))) {
                return reply(320);
            }
            String title = "Citizen reports from " + r.get("tarikh_az") + " to " + r.get("tarikh_ta");
            List<String> lines = new ArrayList<>();
            StringBuilder html = new StringBuilder("<html dir='rtl'><head><meta charset='utf-8'></head><body><h3>" + title + "</h3>");
            int total = 0;
            for (JSONObject cat : s.table("problem_cats")) {
                if (r.get("cat_id").equals("0") || r.get("cat_id").equals(cat.getString("id"))) {
                    int count = 0;
                    for (JSONObject p : s.table("problems")) {
                        int date = day(p.getString("date_time_insert"));
                        count += p.getString("difficult_id").equals(cat.getString("id")) && date >= from && date <= to ? 1 : 0;
                    }
                    total += count;
                    lines.add("Category " + cat.getString("id") + ": " + count + " reports");
                    html.append("<p>").append(cat.getString("difficult_name")).append(": ").append(count)
                            .append("</p><div style='background:#3f7fbf;height:12px;width:").append(count * 20).append("px'></div>");
                }
            }
            lines.add("Total: " + total + " reports");
            String path = "app_files/reports/report_" + (s.table("problem_reports").size() + 1) + (type.equals("pdf") ? ".pdf" : ".html");
            s.table("problem_reports").add(new JSONObject().put("path", path));
            s.putFile(path, type.equals("pdf") ? pdf(title, lines)
                    : html.append("<p>Total: ").append(total).append("</p></body></html>").toString().getBytes(StandardCharsets.UTF_8));
            return reply(1).put("report_url", s.baseUrl() + path);
        });
    }

    private static JSONObject reply(int code) throws JSONException {
        return new JSONObject().put("success", 1).put("query_sucsees", code);
    }

    /** This request's page of rows; an empty first page is code 23. */
    private static JSONObject page(CouncilServer.Request r, List<JSONObject> rows) throws JSONException {
        JSONArray page = r.page(rows);
        return page.length() == 0 && r.getInt("page_id", 0) == 0 ? reply(23) : reply(1).put("list_res", page);
    }

    private static boolean council(CouncilServer.Request r) throws CouncilServer.Forbidden {
        return r.user().optString("user_type").equals("cuncil");
    }

    /** The report of problem_id, if it is referred to the signed-in user's unit. */
    private static JSONObject unitProblem(CouncilServer s, CouncilServer.Request r) throws Exception {
        JSONObject p = s.find("problems", "id", r.get("problem_id"));
        String unit = r.user().optString("vahed_id", "0");
        return p == null || unit.equals("0") || !p.getString("vahed_erja_id").equals(unit) ? null : p;
    }

    private static List<JSONObject> newestFirst(CouncilServer s) {
        List<JSONObject> rows = new ArrayList<>(s.table("problems"));
        rows.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
        return rows;
    }

    /** The given keys of a report, with its reporter's name and its category's name. */
    private static JSONObject row(CouncilServer s, JSONObject p, String... keys) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : keys) {
            row.put(key, p.getString(key));
        }
        JSONObject cat = s.find("problem_cats", "id", p.getString("difficult_id"));
        return row.put("name", s.find("users", "id", p.getString("user_id")).getString("name"))
                .put("difficult_name", cat == null ? "" : cat.getString("difficult_name"));
    }

    private static JSONArray images(CouncilServer s, JSONObject p) throws JSONException {
        JSONArray images = new JSONArray();
        for (JSONObject image : s.table("problem_images")) {
            if (image.getString("problem_id").equals(p.getString("id"))) {
                images.put(new JSONObject().put("image_address", s.baseUrl() + image.getString("image_address")));
            }
        }
        return images;
    }

    private static JSONArray payams(CouncilServer s, JSONObject p) throws JSONException {
        JSONArray payams = new JSONArray();
        for (JSONObject m : s.table("problem_payams")) {
            if (m.getString("problem_id").equals(p.getString("id"))) {
                payams.put(new JSONObject().put("id", m.getString("id")).put("payam", m.getString("payam"))
                        .put("user_name", s.find("users", "id", m.getString("user_id")).getString("name"))
                        .put("name_vahed", s.find("vaheds", "id", m.getString("vahed_id")).getString("name_vahed"))
                        .put("date_time_insert", m.getString("date_time_insert")).put("payam_is_edited", 0));
            }
        }
        return payams;
    }

    private static String number(String value) {
        try {
            return String.valueOf(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    /** Now, in the Jalali calendar, as the app's dates are kept (reports, and news comments by date alone). */
    static String now() {
        PersianCalendar c = new PersianCalendar();
        return String.format(Locale.US, "%d/%02d/%02d %02d:%02d", c.getPersianYear(), c.getPersianMonth() + 1,
                c.getPersianDay(), c.get(PersianCalendar.HOUR_OF_DAY), c.get(PersianCalendar.MINUTE));
    }

    /** A Jalali date ("1403/2/5", padded or not, time after it ignored) as yyyymmdd, or -1. */
    private static int day(String date) {
        String[] parts = date.trim().split("[/ ]");
        try {
            return Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A one-page PDF of text lines, written by hand. */
    private static byte[] pdf(String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 790 Td 20 TL (" + title + ") Tj /F1 12 Tf");
        for (String line : lines) {
            text.append(" (").append(line).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
