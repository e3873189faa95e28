// A plain stand-in for the route server's data (not the product): the entity store behind RouteServer.
package routeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Plain stand-in for the route server (not the product): the entity store behind RouteServer,
 * used by tests and by the README start command. JSON objects are kept per entity name (the
 * service names the app puts in its paths: Route, Stop, Driver, ...). Child collections listed in
 * {@link #embeds} live inside their parent (a route's "stops") and are indexed under their own
 * name too, with a link back to the parent ("route": {"id": 1}); an object holding only an "id"
 * under a field named in {@link #refs} ("location": {"id": 101}) stands for that entity. The
 * store answers the app's MonetCriteria restrictions, example filters and field projections.
 * Callers synchronize on the store.
 */
final class Store {

    /** A child collection kept inside its parent: child entity name, parent entity, field, link back. */
    static final class Embed {
        final String child;
        final String parent;
        final String field;
        final String back;

        Embed(String child, String parent, String field, String back) {
            this.child = child;
            this.parent = parent;
            this.field = field;
            this.back = back;
        }
    }

    /** Fields never answered (the drivers' passwords are only checked at login). */
    private static final Set<String> HIDDEN = Collections.singleton("password");
    /** How many references an answer without projection resolves, one inside the other. */
    private static final int RESOLVE_DEPTH = 2;
    /**
     * Entities holding whole documents (a route with its stops): a reference to one stays a
     * reference in an answer without projection; their own paths and projections give them.
     */
    final Set<String> documents = new HashSet<>(Arrays.asList("Route", "Stop", "Order", "HoursOfService", "Survey",
            "SurveySection", "SurveyQuestion"));

    final List<Embed> embeds = new ArrayList<>();
    final Map<String, String> refs = new HashMap<>();
    /** Names answered from other entities (a chat "Users" list also holds the drivers). */
    final Map<String, List<String>> views = new HashMap<>();
    /** Fields that make a posted object the same entity as a stored one (a device's imei). */
    final Map<String, List<String>> naturalKeys = new HashMap<>();

    private final Map<String, LinkedHashMap<String, JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, JsonObject> singletons = new LinkedHashMap<>();
    private final Map<String, Long> nextIds = new HashMap<>();

    Store() {
        embed("Stop", "Route", "stops", "route");
        embed("Order", "Stop", "orders", "stop");
        embed("LineItem", "Order", "lineItems", "order");
        embed("RouteDriver", "Route", "driverAssignments", "route");
        embed("RouteEquipment", "Route", "equipmentAssignments", "route");
        embed("RouteHelper", "Route", "helperAssignments", "route");
        embed("HoursOfServiceEvent", "HoursOfService", "events", "hos");
        embed("SurveyApplyRule", "Survey", "surveyApplyRules", "survey");
        embed("SurveySection", "Survey", "surveySections", "survey");
        embed("SurveyQuestion", "SurveySection", "surveyQuestions", "surveySection");
        embed("SurveyQuestion", "SurveyQuestion", "subQuestions", "parentQuestion");
        embed("SurveyQuestionDomain", "SurveyQuestion", "surveyQuestionDomain", "surveyQuestion");
        embed("TimeWindowTypeDays", "TimeWindowType", "timeWindowTypeDays", "timeWindowType");

        ref("Route", "route");
        ref("Stop", "stop", "stops", "stopEtaListeners", "redeliveryStop", "parentRedeliveryStop", "relatedStop");
        ref("Order", "order", "orders");
        ref("Location", "location", "origin", "destination");
        ref("Organization", "organization");
        ref("Driver", "driver", "helper", "actualDriver");
        ref("Users", "user", "userApproved", "userRegistered", "userReleased", "userClosed", "fromUser", "toUser");
        ref("Equipment", "equipment");
        ref("CancelCode", "cancelCode");
        ref("UndeliverableCode", "undeliverableCode");
        ref("StopType", "stopType");
        ref("Sku", "sku");
        ref("ReasonCode", "deliveryReasonCode", "shortReasonCode", "overReasonCode", "damagedReasonCode",
                "pickupReasonCode");
        ref("DelayType", "delayReason");
        ref("HoursOfService", "hos");
        ref("HoursOfServiceType", "hoursOfServiceType", "defaultHoursOfServiceType");
        ref("TimeWindowType", "timeWindowType");
        ref("AccountType", "accountType");
        ref("LocationType", "locationType");
        ref("I18NLocale", "i18nlocale");
        ref("Survey", "survey");
        ref("SurveySection", "surveySection", "nextSection");
        ref("SurveyQuestion", "nextQuestion", "parentQuestion", "question", "surveyQuestion");
        ref("SurveyApplyRule", "surveyApplyRule");
        ref("SurveyApplied", "surveyApplied");
        ref("Checkpoint", "checkpoint");
        ref("MobileDevice", "device", "mobileDevice");
        ref("PhotoAlbum", "photoAlbum");

        views.put("Users", Arrays.asList("Users", "Driver"));
        views.put("Helper", Collections.singletonList("Driver"));
        views.put("RouteView", Collections.singletonList("Route"));

        naturalKeys.put("MobileDevice", Collections.singletonList("imei"));
        naturalKeys.put("CheckpointItem", Arrays.asList("checkpoint.id", "sku.id"));
        naturalKeys.put("PhotoAlbum", Collections.singletonList("key"));
    }

    private void embed(String child, String parent, String field, String back) {
        embeds.add(new Embed(child, parent, field, back));
    }

    private void ref(String entity, String... fields) {
        for (String field : fields) {
            refs.put(field, entity);
        }
    }

    // ---------------------------------------------------------------- loading

    /**
     * Loads a seed: each member is an entity name holding an array of objects, or one object for
     * a single-object answer (Configuration, MobileConfig, NodeConfiguration). Members whose name
     * starts with "_" adjust the wiring: "_refs" {field: entity}, "_views" {name: [entities]},
     * "_embeds" [{child, parent, field, back}].
     */
    void load(JsonObject seed) {
        for (Map.Entry<String, JsonElement> member : seed.entrySet()) {
            String name = member.getKey();
            JsonElement value = member.getValue();
            if (name.equals("_refs")) {
                for (Map.Entry<String, JsonElement> r : value.getAsJsonObject().entrySet()) {
                    refs.put(r.getKey(), r.getValue().getAsString());
                }
            } else if (name.equals("_views")) {
                for (Map.Entry<String, JsonElement> v : value.getAsJsonObject().entrySet()) {
                    List<String> names = new ArrayList<>();
                    for (JsonElement n : v.getValue().getAsJsonArray()) {
                        names.add(n.getAsString());
                    }
                    views.put(v.getKey(), names);
                }
            } else if (name.equals("_embeds")) {
                for (JsonElement e : value.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    embed(str(o, "child"), str(o, "parent"), str(o, "field"), str(o, "back"));
                }
            }
        }
        for (Map.Entry<String, JsonElement> member : seed.entrySet()) {
            String name = member.getKey();
            JsonElement value = member.getValue();
            if (name.startsWith("_")) {
                continue;
            }
            if (value.isJsonArray()) {
                table(name);
                for (JsonElement e : value.getAsJsonArray()) {
                    if (e.isJsonObject()) {
                        register(name, e.getAsJsonObject());
                    }
                }
            } else if (value.isJsonObject()) {
                singletons.put(name, value.getAsJsonObject());
            }
        }
    }

    private LinkedHashMap<String, JsonObject> table(String name) {
        LinkedHashMap<String, JsonObject> table = tables.get(name);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(name, table);
        }
        return table;
    }

    /** Indexes an object and its embedded children, giving an id to each one that has none. */
    private void register(String entity, JsonObject object) {
        String id = idOf(object);
        if (id == null) {
            id = String.valueOf(nextId(entity));
            object.addProperty("id", Long.parseLong(id));
        } else if (id.matches("\\d+")) {
            Long next = nextIds.get(entity);
            long taken = Long.parseLong(id);
            if (next == null || next <= taken) {
                nextIds.put(entity, taken + 1);
            }
        }
        table(entity).put(id, object);
        for (Embed e : embeds) {
            if (!e.parent.equals(entity)) {
                continue;
            }
            JsonElement children = object.get(e.field);
            if (children == null || !children.isJsonArray()) {
                continue;
            }
            for (JsonElement c : children.getAsJsonArray()) {
                if (c.isJsonObject()) {
                    JsonObject child = c.getAsJsonObject();
                    if (e.back != null && !child.has(e.back)) {
                        child.add(e.back, ref(id));
                    }
                    register(e.child, child);
                }
            }
        }
    }

    private long nextId(String entity) {
        Long next = nextIds.get(entity);
        long id = next == null ? 1 : next;
        nextIds.put(entity, id + 1);
        return id;
    }

    // ---------------------------------------------------------------- reading

    boolean isSingleton(String entity) {
        return singletons.containsKey(entity);
    }

    JsonObject singleton(String entity) {
        return singletons.get(entity);
    }

    /** The live objects answered under an entity name (views included), in seed order. */
    List<JsonObject> rows(String entity) {
        List<JsonObject> rows = new ArrayList<>();
        List<String> names = views.containsKey(entity) ? views.get(entity) : Collections.singletonList(entity);
        for (String name : names) {
            LinkedHashMap<String, JsonObject> table = tables.get(name);
            if (table != null) {
                rows.addAll(table.values());
            }
        }
        return rows;
    }

    JsonObject find(String entity, String id) {
        if (id == null) {
            return null;
        }
        List<String> names = views.containsKey(entity) ? views.get(entity) : Collections.singletonList(entity);
        for (String name : names) {
            LinkedHashMap<String, JsonObject> table = tables.get(name);
            if (table != null && table.containsKey(id)) {
                return table.get(id);
            }
        }
        return null;
    }

    /** The entity whose field equals the value (a stop by its key), or null. */
    JsonObject findBy(String entity, String field, String value) {
        for (JsonObject row : rows(entity)) {
            JsonElement v = row.get(field);
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The parent of an embedded object, through its link back, or null. */
    JsonObject parentOf(String entity, JsonObject object) {
        for (Embed e : embeds) {
            if (e.child.equals(entity) && e.back != null && object.has(e.back) && object.get(e.back).isJsonObject()) {
                JsonObject parent = find(e.parent, idOf(object.getAsJsonObject(e.back)));
                if (parent != null) {
                    return parent;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- writing

    /**
     * Stores a posted object as a new entity (the server gives the id), or merges it into the one
     * with the same natural key. A child naming its parent is added to the parent's collection.
     */
    JsonObject create(String entity, JsonObject body) {
        JsonObject same = sameAs(entity, body);
        if (same != null) {
            merge(entity, same, body);
            return same;
        }
        JsonObject object = copy(body).getAsJsonObject();
        object.remove("id");
        for (Embed e : embeds) {
            if (!e.child.equals(entity) || e.back == null || !object.has(e.back) || !object.get(e.back).isJsonObject()) {
                continue;
            }
            JsonObject parent = find(e.parent, idOf(object.getAsJsonObject(e.back)));
            if (parent != null) {
                if (!parent.has(e.field) || !parent.get(e.field).isJsonArray()) {
                    parent.add(e.field, new JsonArray());
                }
                // the app may post the whole parent: keep only the link back to it
                object.add(e.back, ref(idOf(parent)));
                parent.getAsJsonArray(e.field).add(object);
                break;
            }
        }
        stripIds(entity, object);
        register(entity, object);
        touch(entity, object);
        return object;
    }

    /** Stores an object as given (its own id kept, or one given here) and stamps its parents. */
    JsonObject insert(String entity, JsonObject object) {
        register(entity, object);
        touch(entity, object);
        return object;
    }

    /** Embedded children of a new object get new ids too. */
    private void stripIds(String entity, JsonObject object) {
        for (Embed e : embeds) {
            if (e.parent.equals(entity) && object.has(e.field) && object.get(e.field).isJsonArray()) {
                for (JsonElement c : object.getAsJsonArray(e.field)) {
                    if (c.isJsonObject()) {
                        c.getAsJsonObject().remove("id");
                        if (e.back != null) {
                            c.getAsJsonObject().remove(e.back);
                        }
                        stripIds(e.child, c.getAsJsonObject());
                    }
                }
            }
        }
    }

    private JsonObject sameAs(String entity, JsonObject body) {
        List<String> keys = naturalKeys.get(entity);
        if (keys == null) {
            return null;
        }
        for (JsonObject row : rows(entity)) {
            boolean same = true;
            for (String key : keys) {
                JsonElement a = first(walk(entity, row, key));
                JsonElement b = first(walk(null, body, key));
                if (a == null || b == null || !looseEquals(a, b)) {
                    same = false;
                    break;
                }
            }
            if (same) {
                return row;
            }
        }
        return null;
    }

    /**
     * Copies the posted fields onto the stored entity. The id stays; an empty list sent by a
     * freshly built request object leaves the stored list alone; embedded children are merged by
     * id.
     */
    void merge(String entity, JsonObject target, JsonObject body) {
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            String name = field.getKey();
            JsonElement value = field.getValue();
            if (name.equals("id") || value == null || value.isJsonNull()) {
                continue;
            }
            Embed embed = embedOf(entity, name);
            if (value.isJsonArray() && embed != null) {
                for (JsonElement c : value.getAsJsonArray()) {
                    JsonObject child = c.isJsonObject() ? find(embed.child, idOf(c.getAsJsonObject())) : null;
                    if (child != null) {
                        merge(embed.child, child, c.getAsJsonObject());
                    }
                }
            } else if (value.isJsonArray() && value.getAsJsonArray().size() == 0) {
                continue;
            } else {
                target.add(name, copy(value));
            }
        }
        touch(entity, target);
    }

    /** Removes an entity, from its parent's collection too. */
    boolean delete(String entity, String id) {
        JsonObject object = find(entity, id);
        if (object == null) {
            return false;
        }
        JsonObject parent = parentOf(entity, object);
        if (parent != null) {
            for (Map.Entry<String, JsonElement> field : parent.entrySet()) {
                if (field.getValue().isJsonArray()) {
                    JsonArray array = field.getValue().getAsJsonArray();
                    for (int i = array.size() - 1; i >= 0; i--) {
                        if (array.get(i) == object) {
                            array.remove(i);
                        }
                    }
                }
            }
            touch(entity, parent);
        }
        unregister(entity, object);
        return true;
    }

    private void unregister(String entity, JsonObject object) {
        List<String> names = views.containsKey(entity) ? views.get(entity) : Collections.singletonList(entity);
        for (String name : names) {
            LinkedHashMap<String, JsonObject> table = tables.get(name);
            if (table != null && table.get(idOf(object)) == object) {
                table.remove(idOf(object));
            }
        }
        for (Embed e : embeds) {
            if (e.parent.equals(entity) && object.has(e.field) && object.get(e.field).isJsonArray()) {
                for (JsonElement c : object.getAsJsonArray(e.field)) {
                    if (c.isJsonObject()) {
                        unregister(e.child, c.getAsJsonObject());
                    }
                }
            }
        }
    }

    /** Adds an embedded child to a parent already stored (a cloned or added stop). */
    JsonObject addChild(String childEntity, JsonObject parent, JsonObject child) {
        for (Embed e : embeds) {
            if (!e.child.equals(childEntity) || find(e.parent, idOf(parent)) != parent) {
                continue;
            }
            child.remove("id");
            stripIds(childEntity, child);
            if (e.back != null) {
                child.add(e.back, ref(idOf(parent)));
            }
            if (!parent.has(e.field) || !parent.get(e.field).isJsonArray()) {
                parent.add(e.field, new JsonArray());
            }
            parent.getAsJsonArray(e.field).add(child);
            register(childEntity, child);
            touch(childEntity, child);
            return child;
        }
        throw new IllegalArgumentException(childEntity + " is not kept inside another entity");
    }

    /** A change stamps lastModificationDate on the entity and its parents that carry one. */
    void touch(String entity, JsonObject object) {
        String now = now();
        String current = entity;
        JsonObject node = object;
        for (int guard = 0; node != null && guard < 10; guard++) {
            if (node.has("lastModificationDate")) {
                node.addProperty("lastModificationDate", now);
            }
            JsonObject parent = parentOf(current, node);
            current = parentEntity(current, node);
            node = parent;
        }
    }

    private String parentEntity(String entity, JsonObject object) {
        for (Embed e : embeds) {
            if (e.child.equals(entity) && e.back != null && object.has(e.back) && object.get(e.back).isJsonObject()
                    && find(e.parent, idOf(object.getAsJsonObject(e.back))) != null) {
                return e.parent;
            }
        }
        return null;
    }

    private Embed embedOf(String parent, String field) {
        for (Embed e : embeds) {
            if (e.parent.equals(parent) && e.field.equals(field)) {
                return e;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- answers

    /**
     * The answer for a stored object without projection: a copy with references resolved a
     * couple of levels deep (never the link back to a parent, never an object already being
     * written), passwords left out.
     */
    JsonElement full(String entity, JsonElement value) {
        return full(value, entity, null, 0, new HashSet<String>());
    }

    private JsonElement full(JsonElement value, String entity, String field, int depth, Set<String> path) {
        if (value == null || value.isJsonNull() || value.isJsonPrimitive()) {
            return value == null ? JsonNull.INSTANCE : value;
        }
        if (value.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : value.getAsJsonArray()) {
                out.add(full(e, entity, field, depth, path));
            }
            return out;
        }
        JsonObject object = value.getAsJsonObject();
        String id = idOf(object);
        if (entity != null && id != null && isBareRef(object) && depth < RESOLVE_DEPTH
                && !documents.contains(entity) && !path.contains(entity + "#" + id)) {
            JsonObject target = find(entity, id);
            if (target != null) {
                object = target;
                depth++;
            }
        }
        String key = entity + "#" + id;
        boolean mark = entity != null && id != null && path.add(key);
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> f : object.entrySet()) {
            String name = f.getKey();
            if (HIDDEN.contains(name)) {
                continue;
            }
            if (isBackLink(entity, name)) {
                out.add(name, copy(f.getValue()));
            } else {
                out.add(name, full(f.getValue(), entityOf(entity, name), name, depth, path));
            }
        }
        if (mark) {
            path.remove(key);
        }
        return out;
    }

    private boolean isBackLink(String entity, String field) {
        for (Embed e : embeds) {
            if (e.child.equals(entity) && field.equals(e.back)) {
                return true;
            }
        }
        return false;
    }

    /** The entity a field holds: an embedded collection of the parent, else a known reference. */
    String entityOf(String parent, String field) {
        if (parent != null) {
            Embed e = embedOf(parent, field);
            if (e != null) {
                return e.child;
            }
        }
        return refs.get(field);
    }

    private static boolean isBareRef(JsonObject object) {
        return object.entrySet().size() == 1 && object.has("id");
    }

    /** A tree of requested fields built from a projection's "filters" list. */
    static final class Projection {
        final Map<String, Projection> children = new LinkedHashMap<>();
        boolean scalars;
        boolean everything;
        boolean leaf;

        static Projection of(JsonElement filters) {
            if (filters == null || !filters.isJsonArray() || filters.getAsJsonArray().size() == 0) {
                return null;
            }
            Projection root = new Projection();
            for (JsonElement f : filters.getAsJsonArray()) {
                String filter = f.getAsString().trim();
                if (filter.startsWith("**")) {
                    root.everything = true;
                    continue;
                }
                Projection node = root;
                String[] parts = filter.split("\\.");
                for (int i = 0; i < parts.length; i++) {
                    if (parts[i].equals("*")) {
                        node.scalars = true;
                        break;
                    }
                    Projection child = node.children.get(parts[i]);
                    if (child == null) {
                        child = new Projection();
                        node.children.put(parts[i], child);
                    }
                    node = child;
                    if (i == parts.length - 1) {
                        node.leaf = true;
                    }
                }
            }
            return root;
        }
    }

    /** The answer for a stored object with only the requested fields, following references. */
    JsonElement project(String entity, JsonElement value, Projection projection) {
        if (projection == null) {
            return full(entity, value);
        }
        return project(value, entity, projection);
    }

    private JsonElement project(JsonElement value, String entity, Projection node) {
        if (value == null || value.isJsonNull() || value.isJsonPrimitive()) {
            return value == null ? JsonNull.INSTANCE : value;
        }
        if (value.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : value.getAsJsonArray()) {
                out.add(project(e, entity, node));
            }
            return out;
        }
        JsonObject object = resolve(entity, value.getAsJsonObject());
        if (node.everything || node.leaf) {
            return full(entity, object);
        }
        JsonObject out = new JsonObject();
        if (object.has("id")) {
            // the server names every object it answers with by its id, asked for or not
            out.add("id", object.get("id"));
        }
        if (node.scalars) {
            for (Map.Entry<String, JsonElement> f : object.entrySet()) {
                if (!HIDDEN.contains(f.getKey()) && (f.getValue().isJsonPrimitive() || f.getValue().isJsonNull())) {
                    out.add(f.getKey(), f.getValue());
                }
            }
        }
        for (Map.Entry<String, Projection> child : node.children.entrySet()) {
            String name = child.getKey();
            JsonElement v = object.get(name);
            if (v == null || HIDDEN.contains(name)) {
                continue;
            }
            out.add(name, project(v, entityOf(entity, name), child.getValue()));
        }
        return out;
    }

    /** A bare reference replaced by the stored entity it names. */
    private JsonObject resolve(String entity, JsonObject object) {
        if (entity != null && isBareRef(object)) {
            JsonObject target = find(entity, idOf(object));
            if (target != null) {
                return target;
            }
        }
        return object;
    }

    // ---------------------------------------------------------------- queries

    /** The leaves a dotted path reaches, through lists and references; a missing value gives a null leaf. */
    List<JsonElement> walk(String entity, JsonObject root, String path) {
        List<JsonElement> current = new ArrayList<>();
        List<String> entities = new ArrayList<>();
        current.add(root);
        entities.add(entity);
        for (String part : path.split("\\.")) {
            List<JsonElement> next = new ArrayList<>();
            List<String> nextEntities = new ArrayList<>();
            for (int i = 0; i < current.size(); i++) {
                JsonElement e = current.get(i);
                if (e == null || !e.isJsonObject()) {
                    next.add(JsonNull.INSTANCE);
                    nextEntities.add(null);
                    continue;
                }
                JsonObject o = e.getAsJsonObject();
                JsonElement v = o.get(part);
                if (v == null && entities.get(i) != null) {
                    JsonObject target = find(entities.get(i), idOf(o));
                    v = target == null ? null : target.get(part);
                }
                String valueEntity = entityOf(entities.get(i), part);
                if (v != null && v.isJsonArray()) {
                    for (JsonElement c : v.getAsJsonArray()) {
                        next.add(c);
                        nextEntities.add(valueEntity);
                    }
                } else {
                    next.add(v == null ? JsonNull.INSTANCE : v);
                    nextEntities.add(valueEntity);
                }
            }
            current = next;
            entities = nextEntities;
        }
        return current;
    }

    private static JsonElement first(List<JsonElement> leaves) {
        for (JsonElement e : leaves) {
            if (e != null && !e.isJsonNull()) {
                return e;
            }
        }
        return null;
    }

    /**
     * Whether an entity meets a MonetCriteria: criteriaChain, and and or groups, and leaves with
     * attr plus eq (with matchMode), neq, gt, gte, lt, lte, in and isNull. A blank criteria
     * matches everything.
     */
    boolean matches(String entity, JsonObject row, JsonElement criteria) {
        if (criteria == null || !criteria.isJsonObject()) {
            return true;
        }
        JsonObject c = criteria.getAsJsonObject();
        for (String group : new String[]{"criteriaChain", "and"}) {
            if (c.has(group) && c.get(group).isJsonArray()) {
                for (JsonElement e : c.getAsJsonArray(group)) {
                    if (!matches(entity, row, e)) {
                        return false;
                    }
                }
            }
        }
        if (c.has("or") && c.get("or").isJsonArray() && c.getAsJsonArray("or").size() > 0) {
            boolean any = false;
            for (JsonElement e : c.getAsJsonArray("or")) {
                if (matches(entity, row, e)) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        if (c.has("attr") && c.get("attr").isJsonPrimitive()) {
            return leaf(entity, row, c);
        }
        return true;
    }

    private boolean leaf(String entity, JsonObject row, JsonObject c) {
        List<JsonElement> leaves = walk(entity, row, c.get("attr").getAsString());
        List<JsonElement> values = new ArrayList<>();
        for (JsonElement e : leaves) {
            if (e != null && !e.isJsonNull()) {
                values.add(e);
            }
        }
        JsonElement isNull = c.get("isNull");
        if (isNull != null && isNull.isJsonPrimitive()) {
            boolean wantNull = isNull.getAsBoolean();
            if (wantNull && !(values.size() < leaves.size() || leaves.isEmpty())) {
                return false;
            }
            if (!wantNull && values.isEmpty()) {
                return false;
            }
        }
        JsonElement eq = c.get("eq");
        if (eq != null && !eq.isJsonNull()) {
            String mode = c.has("matchMode") && c.get("matchMode").isJsonPrimitive() ? c.get("matchMode").getAsString() : null;
            boolean any = false;
            for (JsonElement v : values) {
                if (mode == null ? looseEquals(v, eq) : matchMode(v, eq, mode)) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        JsonElement neq = c.get("neq");
        if (neq != null && !neq.isJsonNull()) {
            for (JsonElement v : values) {
                if (looseEquals(v, neq)) {
                    return false;
                }
            }
        }
        JsonElement in = c.get("in");
        if (in != null && in.isJsonArray()) {
            boolean any = false;
            for (JsonElement v : values) {
                for (JsonElement candidate : in.getAsJsonArray()) {
                    if (looseEquals(v, candidate)) {
                        any = true;
                        break;
                    }
                }
            }
            if (!any) {
                return false;
            }
        }
        String[] comparisons = {"gt", "gte", "lt", "lte"};
        for (String op : comparisons) {
            JsonElement bound = c.get(op);
            if (bound == null || bound.isJsonNull()) {
                continue;
            }
            boolean any = false;
            for (JsonElement v : values) {
                Integer cmp = compare(v, bound);
                if (cmp != null && ((op.equals("gt") && cmp > 0) || (op.equals("gte") && cmp >= 0)
                        || (op.equals("lt") && cmp < 0) || (op.equals("lte") && cmp <= 0))) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchMode(JsonElement value, JsonElement pattern, String mode) {
        if (!value.isJsonPrimitive() || !pattern.isJsonPrimitive()) {
            return false;
        }
        String v = value.getAsString().toLowerCase(Locale.ROOT);
        String p = pattern.getAsString().toLowerCase(Locale.ROOT);
        switch (mode) {
            case "START":
                return v.startsWith(p);
            case "END":
                return v.endsWith(p);
            case "ANYWHERE":
                return v.contains(p);
            default:
                return v.equals(p);
        }
    }

    /** Sorts by the criteria's "sort" list ({attr, type ASC or DESC}). */
    void sort(final String entity, List<JsonObject> rows, JsonElement criteria) {
        if (criteria == null || !criteria.isJsonObject() || !criteria.getAsJsonObject().has("sort")
                || !criteria.getAsJsonObject().get("sort").isJsonArray()) {
            return;
        }
        final List<JsonObject> orders = new ArrayList<>();
        for (JsonElement s : criteria.getAsJsonObject().getAsJsonArray("sort")) {
            if (s.isJsonObject() && s.getAsJsonObject().has("attr")) {
                orders.add(s.getAsJsonObject());
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                for (JsonObject order : orders) {
                    String attr = order.get("attr").getAsString();
                    boolean desc = order.has("type") && "DESC".equals(order.get("type").getAsString());
                    JsonElement va = first(walk(entity, a, attr));
                    JsonElement vb = first(walk(entity, b, attr));
                    int cmp;
                    if (va == null || vb == null) {
                        cmp = va == null ? (vb == null ? 0 : -1) : 1;
                    } else {
                        Integer c = Store.this.compare(va, vb);
                        cmp = c == null ? 0 : c;
                    }
                    if (cmp != 0) {
                        return desc ? -cmp : cmp;
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Whether a stored object agrees with an example: every field the example sets must match
     * (text with "%" as a like pattern, nested objects field by field); lists are not compared.
     */
    boolean likeExample(String entity, JsonElement stored, JsonElement example) {
        if (example == null || example.isJsonNull() || example.isJsonArray()) {
            return true;
        }
        if (stored == null || stored.isJsonNull()) {
            return false;
        }
        if (example.isJsonPrimitive()) {
            if (!stored.isJsonPrimitive()) {
                return false;
            }
            String pattern = example.getAsString();
            if (example.getAsJsonPrimitive().isString() && pattern.contains("%")) {
                return like(stored.getAsString(), pattern);
            }
            return looseEquals(stored, example);
        }
        if (!stored.isJsonObject()) {
            return false;
        }
        JsonObject object = stored.getAsJsonObject();
        for (Map.Entry<String, JsonElement> f : example.getAsJsonObject().entrySet()) {
            JsonElement e = f.getValue();
            if (e == null || e.isJsonNull() || e.isJsonArray()) {
                continue;
            }
            JsonElement v = object.get(f.getKey());
            if (v == null && entity != null) {
                JsonObject target = resolve(entity, object);
                v = target.get(f.getKey());
            }
            String childEntity = entityOf(entity, f.getKey());
            if (v != null && v.isJsonObject()) {
                v = resolve(childEntity, v.getAsJsonObject());
            }
            if (!likeExample(childEntity, v, e)) {
                return false;
            }
        }
        return true;
    }

    private static boolean like(String value, String pattern) {
        StringBuilder regex = new StringBuilder("(?s)");
        String[] parts = pattern.toLowerCase(Locale.ROOT).split("%", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            regex.append(java.util.regex.Pattern.quote(parts[i]));
        }
        return value.toLowerCase(Locale.ROOT).matches(regex.toString());
    }

    // ---------------------------------------------------------------- values

    /** Equality across the JSON forms the app sends: "5" equals 5, a day equals a time on that day. */
    boolean looseEquals(JsonElement a, JsonElement b) {
        if (a.isJsonObject() && b.isJsonObject()) {
            String ia = idOf(a.getAsJsonObject());
            String ib = idOf(b.getAsJsonObject());
            return ia != null && ia.equals(ib);
        }
        if (!a.isJsonPrimitive() || !b.isJsonPrimitive()) {
            return false;
        }
        String sa = a.getAsString();
        String sb = b.getAsString();
        if (sa.equals(sb)) {
            return true;
        }
        BigDecimal na = number(sa);
        BigDecimal nb = number(sb);
        if (na != null && nb != null) {
            return na.compareTo(nb) == 0;
        }
        if (a.getAsJsonPrimitive().isBoolean() || b.getAsJsonPrimitive().isBoolean()) {
            return sa.equalsIgnoreCase(sb);
        }
        if (isDay(sa) && sb.startsWith(sa) || isDay(sb) && sa.startsWith(sb)) {
            return true;
        }
        Instant ta = instant(sa);
        Instant tb = instant(sb);
        return ta != null && ta.equals(tb);
    }

    /** Order of two values: numbers by value, times by instant, else text; null when not comparable. */
    Integer compare(JsonElement a, JsonElement b) {
        if (!a.isJsonPrimitive() || !b.isJsonPrimitive()) {
            return null;
        }
        String sa = a.getAsString();
        String sb = b.getAsString();
        BigDecimal na = number(sa);
        BigDecimal nb = number(sb);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        Instant ta = instant(sa);
        Instant tb = instant(sb);
        if (ta != null && tb != null) {
            return ta.compareTo(tb);
        }
        return sa.compareTo(sb);
    }

    private static boolean isDay(String s) {
        return s.matches("\\d{4}-\\d{2}-\\d{2}");
    }

    private static BigDecimal number(String s) {
        if (!s.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) {
            return null;
        }
        return new BigDecimal(s);
    }

    static Instant instant(String s) {
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException ignored) {
            // not a time with an offset
        }
        try {
            return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException ignored) {
            // not a local time
        }
        try {
            return LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /** The current time as the app's serializer writes dates (ISO, milliseconds, offset). */
    static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
    }

    static String idOf(JsonObject object) {
        JsonElement id = object == null ? null : object.get("id");
        if (id == null || !id.isJsonPrimitive()) {
            return null;
        }
        String s = id.getAsString();
        BigDecimal n = number(s);
        if (n != null && n.stripTrailingZeros().scale() <= 0) {
            return n.toBigInteger().toString();
        }
        return s;
    }

    /** A reference object {"id": ...} keeping a numeric id numeric. */
    static JsonObject ref(String id) {
        JsonObject ref = new JsonObject();
        if (id.matches("\\d+")) {
            ref.addProperty("id", Long.parseLong(id));
        } else {
            ref.addProperty("id", id);
        }
        return ref;
    }

    static String str(JsonObject object, String field) {
        JsonElement v = object == null ? null : object.get(field);
        return v == null || !v.isJsonPrimitive() ? null : v.getAsString();
    }

    static JsonElement copy(JsonElement value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : value.getAsJsonArray()) {
                out.add(copy(e));
            }
            return out;
        }
        if (value.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> f : value.getAsJsonObject().entrySet()) {
                out.add(f.getKey(), copy(f.getValue()));
            }
            return out;
        }
        return value;
    }
}
