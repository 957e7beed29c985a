/*
 * Stand-in for the device's address book as its web API serves it (paths under /rws/addressbook).
 * Entries and tags come from the data file stubs/device/addressbook.json; filtering by tag and
 * destination kind, paging by offset, look-up by entryIds and group expansion are done here.
 */
package standin.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StandinAddressBook {
    /** Entries per page of an entry list. */
    static final int PAGE_SIZE = 5;

    private final JSONObject mData;
    private final Map<String, JSONObject> mEntries = new LinkedHashMap<String, JSONObject>();

    StandinAddressBook(File file) throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        JSONArray entries = mData.getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            mEntries.put(entries.getJSONObject(i).getString("entryId"), entries.getJSONObject(i));
        }
    }

    /**
     * Answers a GET below /rws/addressbook.
     *
     * @return the answer, or null when the path names nothing (404)
     */
    JSONObject answer(String path, Map<String, List<String>> query) throws JSONException {
        if ("/startUpInfo".equals(path)) {
            return new JSONObject().put("addressbookStatus", status()).put("addressbookTags", tags())
                    .put("addressbook_entries", entries(query));
        } else if ("/status".equals(path)) {
            return status();
        } else if ("/tags".equals(path)) {
            return tags();
        } else if ("/entries".equals(path)) {
            return entries(query);
        } else if (path.startsWith("/groups/")) {
            return group(mEntries.get(path.substring("/groups/".length())), query);
        }
        return null;
    }

    private JSONObject status() throws JSONException {
        return new JSONObject().put("generationNum", mData.getString("generationNum"))
                .put("allChangeNum", mData.getString("allChangeNum"));
    }

    private JSONObject tags() throws JSONException {
        return new JSONObject().put("tags", mData.getJSONArray("tags"));
    }

    /**
     * One page of the matching entries. entryNum counts the matches from the offset on, so the
     * page is the last one when entryNum is not above acquiredNumber. With entryIds, the entries
     * of those ids are given, and ids the book does not hold are left out.
     */
    private JSONObject entries(Map<String, List<String>> query) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        List<String> ids = query.get("entryIds");
        for (JSONObject entry : mEntries.values()) {
            if (ids != null ? ids.contains(entry.getString("entryId")) : inTag(entry, query)
                    && (isGroup(entry) ? "1".equals(first(query, "includeGroups"))
                    && group(entry, query).getInt("entryNum") > 0 : matches(entry, query))) {
                found.add(entry);
            }
        }
        int offset = Math.min(found.size(), Integer.parseInt(ids != null ? "0" : first(query, "offset", "0")));
        List<JSONObject> page = found.subList(offset, Math.min(found.size(), offset + PAGE_SIZE));
        return new JSONObject().put("entryNum", found.size() - offset).put("acquiredNumber", page.size())
                .put("entriesData", new JSONArray(page));
    }

    /**
     * The members of a group that match the query (groups among them expanded with expandGroups).
     */
    private JSONObject group(JSONObject group, Map<String, List<String>> query) throws JSONException {
        if (group == null || !isGroup(group)) {
            return null;
        }
        List<JSONObject> members = new ArrayList<JSONObject>();
        addMembers(group, "1".equals(first(query, "expandGroups")), members);
        JSONArray list = new JSONArray();
        for (JSONObject member : members) {
            if (matches(member, query)) {
                list.put(member.getString("entryId"));
            }
        }
        // Every member is open to every user here, so the accessible count is the full count.
        return new JSONObject().put("entryNum", list.length()).put("entryNumAcl", members.size())
                .put("entryNumAll", members.size()).put("entryList", list);
    }

    private void addMembers(JSONObject group, boolean expand, List<JSONObject> members) throws JSONException {
        JSONArray ids = group.getJSONArray("members");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject member = mEntries.get(ids.getString(i));
            if (member != null && expand && isGroup(member)) {
                addMembers(member, true, members);
            } else if (member != null && !members.contains(member)) {
                members.add(member);
            }
        }
    }

    private static boolean inTag(JSONObject entry, Map<String, List<String>> query) throws JSONException {
        String tag = first(query, "tagId");
        JSONArray tags = entry.getJSONArray("tagIds");
        for (int i = 0; tag != null && i < tags.length(); i++) {
            if (tag.equals(tags.getString(i))) {
                return true;
            }
        }
        return tag == null;
    }

    /** Whether an entry passes the destination filters of the query. */
    private static boolean matches(JSONObject entry, Map<String, List<String>> query) {
        JSONObject protection = entry.optJSONObject("protectionData");
        JSONObject certificate = entry.optJSONObject("certificateData");
        return !("1".equals(first(query, "hasEmail")) && !entry.has("mailData"))
                && !("1".equals(first(query, "hasFolder")) && !entry.has("folderData"))
                && !("1".equals(first(query, "hasProtectionCode")) && (protection == null
                || !protection.optJSONObject("protectionObjectData").optBoolean("folderDestination")))
                && !("all".equals(first(query, "encryption")) && (certificate == null
                || !"all".equals(certificate.optString("encryption"))))
                && !(first(query, "addressKind") != null && isGroup(entry));
    }

    private static boolean isGroup(JSONObject entry) {
        return entry.optJSONArray("entryKind").toString().contains("\"group\"");
    }

    private static String first(Map<String, List<String>> query, String key) {
        return first(query, key, null);
    }

    private static String first(Map<String, List<String>> query, String key, String otherwise) {
        List<String> values = query.get(key);
        return values == null ? otherwise : values.get(0);
    }
}
