package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Upload and download URLs (served by the stand-in itself), documents, gallery and job attachments. */
final class DocumentApi {
    private static final List<String> UPLOAD_TYPES =
            Arrays.asList("SP_DOCUMENTS", "GALLERY", "CHAT", "REQUEST", "PROFILE_PIC", "STRIPE_DOCUMENTS");

    private DocumentApi() {
    }

    static void register(BackendServer s) {
        s.route("GET", "pro/api/v1/document/upload", r -> Reply.data(uploadTarget(s, r, false)));
        s.route("PUT", "pro/api/v1/document/update", r -> Reply.data(uploadTarget(s, r, true)));
        s.route("GET", "pro/api/v1/document/download", r -> {
            String key = r.q("filename");
            if (key == null || !r.store.files.containsKey(key)) {
                throw new ApiError(404, "No such file: " + key);
            }
            return Reply.data(attachment(s, r.store, key));
        });
        s.route("GET", "pro/api/v1/document/docTypes", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement e : r.store.ref("documentTypes")) {
                String name = Json.str(e.getAsJsonObject(), "name");
                JsonArray docs = new JsonArray();
                for (JsonObject d : r.store.ofOwner("documents", r.owner())) {
                    if (name.equals(Json.str(Json.obj(d, "documentType"), "name"))) {
                        docs.add(d);
                    }
                }
                JsonObject t = Json.of("id", Json.lng(e.getAsJsonObject(), "id"), "name", name);
                if (docs.size() > 0) {
                    t.add("userDocumentList", docs);
                }
                out.add(t);
            }
            return Reply.list(out);
        });
        s.route("POST", "pro/api/v1/document", r -> {
            JsonObject in = r.obj();
            JsonObject type = Json.obj(in, "documentType");
            if (type == null || Json.blank(Json.str(type, "name"))) {
                throw new ApiError(400, "A document needs a documentType name");
            }
            JsonObject ref = r.store.refByName("documentTypes", Json.str(type, "name"));
            JsonObject docType = Json.of("name", Json.str(type, "name"));
            if (ref != null) {
                docType.addProperty("id", Json.lng(ref, "id"));
            }
            JsonObject doc = newDocument(r, Json.str(in, "name"), docType, Json.arr(in, "docAttachmentList"));
            return Reply.data(doc);
        });
        s.route("PUT", "pro/api/v1/document/attachment/{SOURCE_ID}/{UPLOAD_TYPE}", r -> {
            r.sameCompany(r.id("SOURCE_ID"));
            String type = uploadType(r.var("UPLOAD_TYPE"));
            JsonObject doc = newDocument(r, type, Json.of("name", type), r.listBody());
            doc.addProperty("_sourceId", r.id("SOURCE_ID"));
            return Reply.data(doc);
        });
        s.route("GET", "pro/api/v1/user/gallery/{id}/{documentId}", r -> {
            long source = r.sameCompany(r.id("id")).get("id").getAsLong();
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject d : r.store.ofOwner("documents", r.owner())) {
                boolean gallery = "GALLERY".equals(Json.str(Json.obj(d, "documentType"), "name"))
                        && Long.valueOf(source).equals(Json.lng(d, "_sourceId"));
                boolean chosen = r.id("documentId") == 0 || r.id("documentId") == Json.lng(d, "id");
                if (gallery && chosen) {
                    for (JsonElement a : Json.arr(d, "docAttachmentList")) {
                        out.add(a);
                    }
                }
            }
            return Reply.list(out);
        });
        s.route("PUT", "pro/api/v1/job/{jobId}/attachment", r -> {
            JsonObject job = r.store.owned("jobs", r.id("jobId"), r.owner());
            Long docId = Json.lng(job, "_documentId");
            JsonObject doc = docId == null ? null : r.store.get("documents", docId);
            if (doc == null) {
                doc = newDocument(r, "REQUEST", Json.of("name", "REQUEST"), new JsonArray());
                doc.addProperty("_jobId", r.id("jobId"));
                job.addProperty("_documentId", Json.lng(doc, "id"));
            }
            JsonArray list = Json.arr(doc, "docAttachmentList");
            for (JsonElement a : r.listBody()) {
                list.add(newAttachment(r.store, a.getAsJsonObject()));
            }
            doc.add("docAttachmentList", list);
            Store.touch(doc);
            Store.touch(job);
            return Reply.data(doc);
        });
        s.route("DELETE", "pro/api/v1/attachment", r -> {
            Set<Long> ids = new HashSet<>();
            for (JsonElement e : r.listBody()) {
                ids.add(e.getAsLong());
            }
            int removed = 0;
            for (JsonObject d : r.store.ofOwner("documents", r.owner())) {
                JsonArray kept = new JsonArray();
                for (JsonElement a : Json.arr(d, "docAttachmentList")) {
                    if (ids.contains(Json.lng(a.getAsJsonObject(), "id"))) {
                        removed++;
                    } else {
                        kept.add(a);
                    }
                }
                d.add("docAttachmentList", kept);
            }
            return Reply.data(!ids.isEmpty() && removed == ids.size());
        });
    }

    private static String uploadType(String t) {
        if (t == null || !UPLOAD_TYPES.contains(t)) {
            throw new ApiError(400, "Unknown uploadType " + t);
        }
        return t;
    }

    /** Issues a key that /files/{key} accepts by PUT; "update" reuses an existing key. */
    private static JsonObject uploadTarget(BackendServer s, Req r, boolean update) {
        String type = uploadType(r.q("uploadType"));
        String filename = r.q("filename");
        if (Json.blank(filename)) {
            throw new ApiError(400, "filename is required");
        }
        String key = filename;
        if (!update || !r.store.files.containsKey(key)) {
            key = r.store.next("files") + "-" + filename.replaceAll("[^A-Za-z0-9._-]", "-");
            r.store.files.put(key, null);
            JsonObject upload = Json.of("key", key, "uploadType", type, "sourceId", r.q("id"), "filename", filename,
                    "mimeType", r.q("mimeType"), "userId", r.myId());
            upload.addProperty("_owner", r.owner());
            r.store.add("uploads", upload);
        }
        if (r.q("mimeType") != null) {
            r.store.fileTypes.put(key, r.q("mimeType"));
        }
        JsonObject a = attachment(s, r.store, key);
        a.addProperty("filename", filename);
        return a;
    }

    private static JsonObject attachment(BackendServer s, Store store, String key) {
        return Json.of("filename", key, "mimeType", store.fileTypes.get(key), "physicalFilename", key,
                "url", s.baseUrl() + "/files/" + key);
    }

    private static JsonObject newAttachment(Store store, JsonObject in) {
        JsonObject a = new JsonObject();
        Json.copy(in, a, "name", "filename", "physicalFilename", "mimeType", "url", "attributes");
        a.addProperty("id", store.next("attachments"));
        a.addProperty("createdOn", Json.now());
        a.addProperty("lastUpdatedOn", Json.now());
        return a;
    }

    private static JsonObject newDocument(Req r, String name, JsonObject type, JsonArray attachments) {
        JsonArray list = new JsonArray();
        for (JsonElement a : attachments) {
            list.add(newAttachment(r.store, a.getAsJsonObject()));
        }
        JsonObject doc = Json.of("name", name, "documentType", type, "docAttachmentList", list);
        doc.addProperty("_owner", r.owner());
        return r.store.add("documents", doc);
    }
}
