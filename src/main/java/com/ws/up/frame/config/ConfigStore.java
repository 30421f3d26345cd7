/*
 * Models server-sent configuration for brands, products, apps, devices, productions and templates
 * as ORM records backed by JSON, and groups per-user caches of them with a table of freshness
 * stamps. Each ConfigRecord keeps its source JSON and takes its key ids from it in the
 * constructor. Its mapper writes that JSON whole into a "__config" column and rebuilds the record
 * from that column on read. A ConfigStore instance binds one cache per brand, app, product and
 * device kind to a JSON-less prototype record, and StampCache keeps per-hash update and save times
 * that decide, through needsRefresh, when data counts as stale. DeviceProductConfig lays a device
 * record over its product record so that lookups prefer device values, key by key.
 */
package com.ws.up.frame.config;

import com.ws.up.frame.UniId;
import com.dalvetec.utils.PortableOrm.EntityMapper;
import com.dalvetec.utils.PortableOrm.PortableModel;
import com.dalvetec.utils.PortableOrm.PortableOneToMany;
import com.dalvetec.utils.PortableOrm.PortableTwoKey;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigStore
{
     private static final String LOG_TAG = "c";

     //---------------------------------------------------------------------------------------------
     // ORM types
     //---------------------------------------------------------------------------------------------

     static {
          // Save an empty instance of each cached model type once when the class loads.

          new Stamp(0L).save();
          // Each prototype here is keyed by zero UniIds and, built through a private constructor,
          // carries no JSON, so where a record mapper writes its "__config" value on insert it
          // writes "{}".
          new BrandRecord(new UniId(0L, 0L), new UniId(0L, 0L)).save();
          new ProductRecord(new UniId(0L, 0L), new UniId(0L, 0L)).save();
          new AppRecord(new UniId(0L, 0L), new UniId(0L, 0L)).save();
          new DeviceRecord(new UniId(0L, 0L)).save();
     }

     //----------------------------------------------------------------------------------------------
     // 'Stamp' ORM record keeps track of update and save times per hash ID.
     //-----------------------------------------------------------------------------------------------

     public static class Stamp extends PortableModel<Stamp> {
          /**
           * Key column "hashID" that StampCache finds stamps by; it stays zero for prototypes made
           * by the private constructor.
           */
          public UniId hashId = new UniId(0, 0);
          /**
           * Epoch milliseconds of the last update; 0 means never, which isOutdated and
           * needsRefresh treat as stale.
           */
          public long lastUpdateUtc = 0;
          public long lastSaveUtc = 0;
          public long createUtc = 0;

          //----------------------------------------------------------------------------------------

          private Stamp(long lastUpdateUtc) {
               // Used by the static block, the ConfigStore constructor and readEntity; hashId
               // keeps its zero default here.
               this.lastUpdateUtc = lastUpdateUtc;
          }

          /**
           * Save and create times start at 0; StampCache.setUpdateTime uses this form for a hash
           * it has not seen before.
           */
          public Stamp(UniId hashId, long lastUpdateUtc) {
               this.hashId = hashId;
               this.lastUpdateUtc = lastUpdateUtc;
          }

          //----------------------------------------------------------------------------------------
          // A record is outdated when it is more than 24 hours old, or when it was
          // last updated on another day of the year than the current one.

          private static boolean isOutdated(long lastUpdateUtc) {
               // Both calendars use the JVM's default time zone, so the day boundary tested below
               // is a local midnight, not a UTC one.
               Calendar cLast = Calendar.getInstance();
               Calendar cNow = Calendar.getInstance();

               cLast.setTimeInMillis(lastUpdateUtc);

               // 24 * 3600000 is 86,400,000 ms, well within int range. Example: a stamp from 23:50
               // checked at 00:10 the next day is only 20 minutes old, but its day of year
               // differs, so it is outdated; a stamp of 0 fails the first test at once. The second
               // test compares only the day of year, but any gap over a year already fails the
               // first test.
               return ((cNow.getTimeInMillis() - lastUpdateUtc) > 24 * 3600000)
                   || (cLast.get(Calendar.DAY_OF_YEAR) != cNow.get(Calendar.DAY_OF_YEAR));
          }

          @Override
          public EntityMapper<Stamp> getOrm() {
               return new EntityMapper<Stamp>() {
                    @Override
                    public TableInfo createTableInfo() {
                         // One table "plat.stamps" keyed by the hashID column alone.
                         return new TableInfo("plat.stamps", "hashID");
                    }

                    //--------------------------------------------------------------------------------
                    // Read the stamp times of one entry

                    @Override
                    public Stamp readEntity(CursorReader reader) {
                         // Values are read into a fresh Stamp, so the instance that owns this
                         // mapper is left unchanged; the copy starts with the owner's
                         // lastUpdateUtc before the columns are applied.
                         Stamp stamp = new Stamp(Stamp.this.lastUpdateUtc);
                         stamp.hashId = reader.read("hashID", stamp.hashId);
                         stamp.lastUpdateUtc = reader.read("lastUpdateUtc", stamp.lastUpdateUtc);
                         stamp.lastSaveUtc = reader.read("lastSaveUtc", stamp.lastSaveUtc);
                         stamp.createUtc = reader.read("createUtc", stamp.createUtc);

                         return stamp;
                    }

                    //--------------------------------------------------------------------------------
                    // Save the key and, on insert, the stamp times

                    @Override
                    public void applyKeys(QueryBuilder builder, boolean update,
                                          boolean valuesIfInsert) {
                         // Every value here comes from the owning stamp (Stamp.this), not from a
                         // read entity. The key goes in for both updates and inserts, while the
                         // three time columns go in only when valuesIfInsert is set, so with
                         // update alone just hashID is added.
                         if (update || valuesIfInsert) {
                              builder.addValue(hashId, "hashID");
                         }

                         if (valuesIfInsert) {
                              builder.addValue(lastUpdateUtc, "lastUpdateUtc");
                              builder.addValue(lastSaveUtc, "lastSaveUtc");
                              builder.addValue(createUtc, "createUtc");
                         }
                    }
               };
          }
     }

     //----------------------------------------------------------------------------------------------
     // Core ORM cache fields

     public StampCache stampCache;
     /**
      * User id passed to the constructor; the brand, app and product prototypes carry it, the
      * device and stamp prototypes do not.
      */
     UniId userId;
     public BrandCache brandCache;
     public AppCache appCache;
     public ProductCache productCache;
     public DeviceCache deviceCache;

     //----------------------------------------------------------------------------------------------
     // Core ORM caches

     public static class BrandCache extends PortableTwoKey<UniId, UniId, ConfigStore.BrandRecord> {
          /**
           * Keyed on the userID and brandID columns, the same two keys plat.brand declares; parent
           * is a prototype built by the ConfigStore constructor.
           */
          public BrandCache(ConfigStore.BrandRecord parent) {
               super("userID", "brandID", parent);
          }
     }

     public static class AppCache extends PortableTwoKey<UniId, UniId, ConfigStore.AppRecord> {
          /**
           * Keyed on userID and appID, matching the plat.app table.
           */
          public AppCache(ConfigStore.AppRecord parent) {
               super("userID", "appID", parent);
          }
     }

     public static class ProductCache extends PortableTwoKey<UniId, UniId, ConfigStore.ProductRecord> {
          /**
           * Keyed on userID and productID, matching the plat.product table.
           */
          public ProductCache(ConfigStore.ProductRecord parent) {
               super("userID", "productID", parent);
          }
     }

     public static class DeviceCache extends PortableOneToMany<UniId, UniId, ConfigStore.DeviceRecord> {
          public DeviceCache(ConfigStore.DeviceRecord parent) {
               // Keyed on the deviceID column alone, while the plat.device mapper lists both
               // userID and deviceID as its keys.
               super("deviceID", parent);
          }
     }

     public static class StampCache extends PortableOneToMany<UniId, UniId, ConfigStore.Stamp> {
          public StampCache(ConfigStore.Stamp parent) {
               // Keyed on hashID, the only key plat.stamps declares.
               super("hashID", parent);
          }

          public void touch(UniId hashId) {
               // Marks the hash as updated now, so needsRefresh returns false until 24 hours pass
               // or the local day changes.
               setUpdateTime(hashId, System.currentTimeMillis());
          }

          public void setUpdateTime(UniId hashId, long utcTime) {
               // An existing stamp is reused so its save and create times survive the update; a
               // new stamp starts with both at 0.
               Stamp stamp = findOne(hashId);
               if (stamp == null) {
                    stamp = new Stamp(hashId, utcTime);
               }
               else {
                    stamp.lastUpdateUtc = utcTime;
               }
               put(hashId, stamp);
          }

          public void expire(UniId hashId) {
               // An update time of 0 makes the next needsRefresh call return true, because the age
               // then exceeds 24 hours; save and create times are kept.
               setUpdateTime(hashId, 0L);
          }

          public long millisSinceUpdate(UniId hashId) {
               // With no stamp, lastUpdateTime gives 0, so the result is the whole current epoch
               // time, far above any real age.
               return System.currentTimeMillis() - lastUpdateTime(hashId);
          }

          public long millisSinceSave(UniId hashId) {
               // Same as millisSinceUpdate: a hash that was never saved reports the whole current
               // epoch time.
               return System.currentTimeMillis() - lastSaveTime(hashId);
          }

          public long lastSaveTime(UniId hashId) {
               Stamp stamp = findOne(hashId);
               return stamp != null ? stamp.lastSaveUtc : 0;
          }

          public void markSaved(UniId hashId) {
               // A missing stamp is created with update time 0, so recording a save alone never
               // makes the hash count as fresh for needsRefresh.
               Stamp stamp = findOne(hashId);

               if (stamp == null) {
                    stamp = new Stamp(hashId, 0L);
               }

               stamp.lastSaveUtc = System.currentTimeMillis();

               put(hashId, stamp);
          }

          public long lastUpdateTime(UniId hashId) {
               // A missing stamp reads as 0, the same value expire writes.
               Stamp stamp = findOne(hashId);
               return stamp != null ? stamp.lastUpdateUtc : 0;
          }

          public boolean needsRefresh(UniId hashId) {
               // A hash with no stamp reads as time 0 and so always needs a refresh.
               return Stamp.isOutdated(lastUpdateTime(hashId));
          }
     }

     //----------------------------------------------------------------------------------------------
     // ORM records originating from the server
     //---------------------------------------------------------------------------------------------

     public static abstract class ConfigRecord<ORM_TYPE extends ConfigRecord> extends PortableModel<ORM_TYPE> {

          /**
           * Source JSON; null only for prototypes made by the private constructor, in which case
           * getValue returns its default, hasKey returns false and localizedText returns null.
           */
          protected JSONObject json = null;
          /**
           * Required in JSON-built records; the constructor reads it from "userID" as the first
           * key field.
           */
          public UniId userId = null;
          public long lastUpdateUtc = 0;

          //--------------------------------------------------------------------------------

          private ConfigRecord(UniId userId) {
               // JSON-less constructor used only for prototypes; subclasses pass their store user
               // id or a zero id.
               this.userId = userId;
          }

          public ConfigRecord(JSONObject json) throws JSONException {
               this.json = json;
               // A null JSON is rejected before any field is read; a JSON without "userID" makes
               // getString throw JSONException, so every JSON-built record needs a user id.
               if (this.json == null) {
                    throw new IllegalArgumentException("json should not be null!");
               }
               this.userId = new UniId(json.getString("userID"));

               // lastUpdateUtc is optional and stays 0 when absent.
               if (json.has("lastUpdateUtc")) {
                    lastUpdateUtc = json.getLong("lastUpdateUtc");
               }
          }

          //--------------------------------------------------------------------------------

          public <TYPE> TYPE getValue(String opt, TYPE defVal) {
               // The runtime class of defVal picks the JSON getter, e.g. getValue("type", 0) calls
               // getInt("type"). A missing key or a value that cannot be converted throws
               // JSONException, which is printed and answered with defVal. A null defVal, or one
               // of a class not listed here such as Boolean, skips every branch and returns defVal
               // without reading.
               if (json == null) return defVal;

               try {
                    if (defVal instanceof Integer) {
                         return (TYPE) (Integer) json.getInt(opt);
                    }
                    else if (defVal instanceof Long) {
                         return (TYPE) (Long) json.getLong(opt);
                    }
                    else if (defVal instanceof Double) {
                         return (TYPE) (Double) json.getDouble(opt);
                    }
                    else if (defVal instanceof String) {
                         return (TYPE) json.getString(opt);
                    }
                    else if (defVal instanceof JSONObject) {
                         return (TYPE) json.getJSONObject(opt);
                    }
                    else if (defVal instanceof JSONArray) {
                         return (TYPE) json.getJSONArray(opt);
                    }
               }
               catch (JSONException e) {
                    e.printStackTrace();
               }

               return defVal;
          }

          //--------------------------------------------------------------------------------

          public String textOr(String key, String defVal) {
               // defVal comes back only when localizedText gives null (key absent, not a JSON
               // object, or no JSON). A text object with no matching language still returns
               // currentText's result, which can be the empty string rather than defVal.
               Localization.LocalizedText multiLang = localizedText(key);
               return multiLang != null ? multiLang.currentText() : defVal;
          }

          //--------------------------------------------------------------------------------

          public boolean hasKey(String key) {
               // A plain presence test, with nothing printed, unlike the getters that print on a
               // missing key.
               return json != null && json.has(key);
          }

          //--------------------------------------------------------------------------------

          public Localization.LocalizedText localizedText(String key) {
               if (json == null) return null;

               try {
                    // getJSONObject throws for a missing key and for a value that is not an
                    // object; both cases print and return null.
                    return new Localization.LocalizedText(json.getJSONObject(key));
               }
               catch (JSONException e) {
                    e.printStackTrace();
                    return null;
               }
          }

          //--------------------------------------------------------------------------------


          public String getIcon() { return textOr("icon", null); }
          /**
           * Unlike name and icon, iconType is read as a plain string, not as a per-language
           * object, so textOr does not apply.
           */
          public String getIconType(String defValue) { return getValue("iconType", defValue); }
          public String getName() { return textOr("name", null); }
     }

     public static class BrandRecord extends ConfigRecord<BrandRecord>
     {
          public UniId brandId = new UniId(0, 0);

          private BrandRecord(UniId userId, UniId brandId) {
               super(userId);
               // Prototype only: json stays null, so the mapper stores "{}" for it.
               this.brandId = brandId;
          }

          public BrandRecord(JSONObject json) throws JSONException {
               super(json);
               // brandID is required; without it the constructor throws JSONException after the
               // base fields are set.
               this.brandId = new UniId(json.getString("brandID"));
          }

          @Override
          public EntityMapper<ConfigStore.BrandRecord> getOrm() {
               return new EntityMapper<ConfigStore.BrandRecord>() {
                    @Override
                    public TableInfo createTableInfo() {
                         // Rows are keyed by user and brand; the whole record lives as JSON text
                         // in the "__config" column.
                         return new TableInfo("plat.brand", "userID", "brandID");
                    }

                    //--------------------------------------------------------------------------------
                    // Read the whole entity and decode the config record

                    @Override
                    public ConfigStore.BrandRecord readEntity(CursorReader reader) {
                         try {
                              // The record is rebuilt only from the stored JSON, not from the key
                              // columns. If the column gives "{}", the constructor finds no
                              // userID, throws JSONException, and this returns null.
                              return new ConfigStore.BrandRecord(new JSONObject(reader.read("__config", "{}")));
                         }
                         catch (JSONException e) {
                              e.printStackTrace();
                              return null;
                         }
                    }

                    //--------------------------------------------------------------------------------
                    // Save the whole entity, including keys

                    @Override
                    public void applyKeys(QueryBuilder builder, boolean update, boolean valuesIfInsert) {
                         // Keys go in for both updates and inserts, the JSON text only on insert,
                         // and a JSON-less prototype writes "{}".
                         if (update || valuesIfInsert) {
                              builder.addValue(userId, "userID");
                              builder.addValue(brandId, "brandID");
                         }
                         if (valuesIfInsert) {
                              builder.addValue(json == null ? "{}" : json.toString(), "__config");
                         }
                    }
               };
          }
     }

     public static class ProductRecord extends ConfigRecord<ProductRecord>
     {
          public UniId productId = new UniId(0, 0);
          /**
           * The product's brand; a prototype keeps the zero default.
           */
          public UniId brandId = new UniId(0, 0);

          //---------------------------------------------------------------------------------------------

          public List<PageTemplateConfig> pages = new ArrayList<>();

          //---------------------------------------------------------------------------------------------

          private ProductRecord(UniId userId, UniId productId) {
               super(userId);
               // Prototype only: pages stays empty and brandId stays zero.
               this.productId = productId;
          }

          //---------------------------------------------------------------------------------------------

          public ProductRecord(JSONObject json) throws JSONException {
               super(json);

               this.productId = new UniId(json.getString("productID"));
               // productID and brandID are required; either one missing makes the constructor
               // throw.
               this.brandId = new UniId(json.getString("brandID"));

               // Attempt to decode all pages or return what's been decoded so far

               JSONObject pageTemplateConfig = json.getJSONObject("pageTemplateConfig");
               // The "pageTemplateConfig" object itself is required, since getJSONObject throws
               // without it, but its "pages" array is optional; with no array, pages stays empty.
               JSONArray pages = pageTemplateConfig.optJSONArray("pages");

               if (pages != null) {
                    for (int i = 0; i < pages.length(); i++) {
                         // Each page is decoded on its own and any Throwable drops only that page.
                         // Example: three entries where the second lacks templateID or userID give
                         // two pages, kept in source order.
                         try {
                              JSONObject jDefTemplate = pages.getJSONObject(i);
                              PageTemplateConfig templateConfig = new PageTemplateConfig(jDefTemplate);
                              this.pages.add(templateConfig);
                         }
                         catch (Throwable e) {
                         }
                    }
               }
          }

          //---------------------------------------------------------------------------------------------

          @Override
          public EntityMapper<ProductRecord> getOrm() {
               return new EntityMapper<ProductRecord>() {
                    @Override
                    public TableInfo createTableInfo() {
                         // Rows are keyed by user and product; the page list is not stored apart
                         // but is decoded again from "__config" on every read.
                         return new TableInfo("plat.product", "userID", "productID");
                    }

                    //--------------------------------------------------------------------------------
                    // Read the whole entity and decode the config record

                    @Override
                    public ProductRecord readEntity(CursorReader reader) {
                         try {
                              // A stored "{}" lacks userID and the other required fields, so this
                              // returns null rather than a partial record.
                              return new ProductRecord(new JSONObject(reader.read("__config", "{}")));
                         }
                         catch (JSONException e) {
                              e.printStackTrace();
                              return null;
                         }
                    }

                    //--------------------------------------------------------------------------------
                    // Save the whole entity, including keys

                    @Override
                    public void applyKeys(QueryBuilder builder, boolean update, boolean valuesIfInsert) {
                         // Same write rule as the brand mapper: keys on update or insert, JSON
                         // text only on insert, "{}" for a prototype.
                         if (update || valuesIfInsert) {
                              builder.addValue(userId, "userID");
                              builder.addValue(productId, "productID");
                         }
                         if (valuesIfInsert) {
                              builder.addValue(json == null ? "{}" : json.toString(), "__config");
                         }
                    }
               };
          }
     }

     public static class DeviceRecord extends ConfigRecord<DeviceRecord> {
          /**
           * Optional override of the product id in the device JSON; set from the required
           * "productID" key.
           */
          public UniId _productId = null;
          /**
           * null when the device JSON has no "brandID"; DeviceProductConfig.getBrandId then falls
           * back to the product's brand.
           */
          public UniId _brandId = null;
          public UniId deviceId = null;

          //---------------------------------------------------------------------------------------------

          public DeviceRecord(JSONObject json) throws JSONException {
               super(json);
               // deviceID and productID are required and throw JSONException when missing; brandID
               // is optional.
               this.deviceId = new UniId(json.getString("deviceID"));
               this._productId = new UniId(json.getString("productID"));
               if (json.has("brandID"))
                    this._brandId = new UniId(json.getString("brandID"));
          }

          //---------------------------------------------------------------------------------------------

          private DeviceRecord(UniId deviceId) {
               super(new UniId(0, 0));
               // The prototype's user id is zero whatever the store's user id is; the ConfigStore
               // constructor passes only a zero device id here.
               this.deviceId = deviceId;
          }

          //---------------------------------------------------------------------------------------------

          @Override
          public EntityMapper<ConfigStore.DeviceRecord> getOrm() {
               return new EntityMapper<ConfigStore.DeviceRecord>() {
                    @Override
                    public TableInfo createTableInfo() {
                         // The table declares userID and deviceID as keys, while DeviceCache uses
                         // deviceID alone.
                         return new TableInfo("plat.device", "userID", "deviceID");
                    }

                    //--------------------------------------------------------------------------------
                    // Read the whole entity and decode the config record

                    @Override
                    public ConfigStore.DeviceRecord readEntity(CursorReader reader) {
                         try {
                              // As with the other mappers, an empty stored "{}" lacks userID and
                              // deviceID, so the read returns null.
                              return new ConfigStore.DeviceRecord(new JSONObject(reader.read("__config", "{}")));
                         }
                         catch (JSONException e) {
                              e.printStackTrace();
                              return null;
                         }
                    }

                    //--------------------------------------------------------------------------------

                    @Override
                    public void applyKeys(QueryBuilder queryBuilder, boolean update, boolean valuesIfInsert) {
                         if (update || valuesIfInsert) {
                              // The zero user id of a prototype is written like any other key.
                              queryBuilder.addValue(userId, "userID");
                              queryBuilder.addValue(deviceId, "deviceID");
                         }
                         if (valuesIfInsert) {
                              queryBuilder.addValue(json == null ? "{}" : json.toString(), "__config");
                         }
                    }
               };
          }

          //---------------------------------------------------------------------------------------------
     }

     public static class DeviceProductConfig extends ConfigRecord<DeviceProductConfig> {

          /**
           * Device values override product values key by key; either record may be null but not
           * both.
           */
          public DeviceRecord deviceRecord = null;
          public ProductRecord productRecord = null;
          public UniId deviceId = null;

          public DeviceProductConfig(UniId deviceId, DeviceRecord deviceProduction,
                                     ProductRecord productionRecord) throws JSONException {
               // The base JSON comes from the device record when there is one, else from the
               // product. With both null this dereferences a null product and throws
               // NullPointerException, and a chosen record whose json is null makes the base
               // constructor throw IllegalArgumentException. The chosen JSON must hold "userID".
               super(deviceProduction != null ? deviceProduction.json : productionRecord.json);

               this.deviceRecord = deviceProduction;
               this.productRecord = productionRecord;
               // deviceId is stored apart from the records and is what isDeviceReady tests.
               this.deviceId = deviceId;
          }

          //--------------------------------------------------------------------------------

          @Override
          public <TYPE> TYPE getValue(String opt, TYPE defVal) {
               // The device wins only when its JSON has the key; otherwise the product is asked
               // even if it lacks the key, which then prints and returns defVal. Example: device
               // {"type":2} and product {"type":1} give 2 for getValue("type", 0); device {} gives
               // 1; no records give 0.
               TYPE value = null;

               // First, check the overriding data for the custom value
               if (deviceRecord != null && deviceRecord.json.has(opt)) {
                    value = deviceRecord.getValue(opt, defVal);
               }
               else if (productRecord != null) {
                    value = productRecord.getValue(opt, defVal);
               }
               else {
                    value = defVal;
               }

               return value;
          }

          public boolean isDeviceReady() { return deviceId.toShrunk().hasValue(); }

          /** The UID the product config gives for submitting the device ("uid"), or null. */
          public String getUid() { return mergedString("uid"); }

          /** The host the product config gives ("host"), or null. */
          public String getHost() { return mergedString("host"); }

          private String mergedString(String key) {
               // Same device-first choice as getValue, but read with optString, so an absent key
               // gives null instead of a printed exception.
               ConfigRecord<?> rec = (deviceRecord != null && deviceRecord.json.has(key))
                                         ? deviceRecord : productRecord;
               // A JSON-less record, such as a prototype, also yields null.
               return (rec != null && rec.json != null) ? rec.json.optString(key, null) : null;
          }

          public UniId getBrandId() {
               // The device's optional brand wins; otherwise the product's brandId, which is zero
               // only for a prototype; null when neither record exists.
               if (deviceRecord != null && deviceRecord._brandId != null)
                    return deviceRecord._brandId;
               else if (productRecord != null)
                    return productRecord.brandId;
               else
                    return null;
          }

          @Override
          public Localization.LocalizedText localizedText(String key) {
               // Because textOr calls localizedText, getName, getIcon and textOr on this merged
               // view also take the device text first.
               if (deviceRecord != null && deviceRecord.json.has(key))
                    return deviceRecord.localizedText(key);
               else if (productRecord != null)
                    return productRecord.localizedText(key);
               else
                    return null;
          }

          public int getType() {
               // Unlike getValue, both records are tested with hasKey, so -1 means neither has
               // "type". A present value that is not an integer reads as 0, the default getValue
               // falls back to.
               int type = -1;
               if (deviceRecord != null && deviceRecord.hasKey("type"))
                    type = deviceRecord.getValue("type", 0);
               else if (productRecord != null && productRecord.hasKey("type"))
                    type = productRecord.getValue("type", 0);

               return type;
          }

          //---------------------------------------------------------------------------------------------

          @Override
          public EntityMapper<DeviceProductConfig> getOrm() {
               // The merged view has no table mapping; it is built from a device record and a
               // product record that are stored on their own.
               return null;
          }

          //---------------------------------------------------------------------------------------------

          @Override
          public String toString() {
               return "{ deviceID: " + deviceId + ", device: " + deviceRecord + ", product: "
                          + productRecord + "}";
          }
     }

     public static class ProductionRecord extends ConfigRecord<ProductionRecord>
     {
          public UniId productId = new UniId(0, 0);

          //---------------------------------------------------------------------------------------------

          public static class Section {
               /**
                * These defaults never reach the list, since a section is added only after both ids
                * parse.
                */
               public long startId = -1;
               public long endId = -1;
               public long span = 0;
          }

          //---------------------------------------------------------------------------------------------

          public List<Section> sections = new ArrayList<>();

          //---------------------------------------------------------------------------------------------

          public ProductionRecord(JSONObject json) throws JSONException {
               super(json);

               this.productId = new UniId(json.getString("productID"));

               // "sections" is optional; each entry needs "startID" and "endID" as strings that
               // parse as longs.
               JSONArray track = json.optJSONArray("sections");

               if (track != null) {
                    for (int i = 0; i < track.length(); i++) {
                         try {
                              JSONObject recipe = track.getJSONObject(i);

                              Section section = new Section();

                              // A missing field, a non-string value or an unparsable number drops
                              // only that entry. span is start minus end: startID "100" with endID
                              // "40" gives 60.
                              section.startId = Long.parseLong(recipe.getString("startID"));
                              section.endId = Long.parseLong(recipe.getString("endID"));
                              section.span = section.startId - section.endId;

                              sections.add(section);
                         }
                         catch (Throwable e) {
                         }
                    }
               }
          }

          //---------------------------------------------------------------------------------------------

          @Override
          public EntityMapper<ProductionRecord> getOrm() {
               return new EntityMapper<ProductionRecord>() {
                    @Override
                    public TableInfo createTableInfo() {
                         // Keyed by user and product in its own table, apart from plat.product.
                         return new TableInfo("plat.production", "userID", "productID");
                    }

                    //--------------------------------------------------------------------------------
                    // Read the whole entity and decode the config record

                    @Override
                    public ProductionRecord readEntity(CursorReader reader) {
                         try {
                              // A stored "{}" lacks userID and productID, so this returns null.
                              return new ProductionRecord(new JSONObject(reader.read("__config", "{}")));
                         }
                         catch (JSONException e) {
                              e.printStackTrace();
                              return null;
                         }
                    }

                    //--------------------------------------------------------------------------------

                    @Override
                    public void applyKeys(QueryBuilder queryBuilder, boolean update, boolean valuesIfInsert) {
                         if (update || valuesIfInsert) {
                              // Keys on update or insert, the JSON text only on insert.
                              queryBuilder.addValue(userId, "userID");
                              queryBuilder.addValue(productId, "productID");
                         }
                         if (valuesIfInsert) {
                              queryBuilder.addValue(json == null ? "{}" : json.toString(), "__config");
                         }
                    }
               };
          }
     }

     public static class AppTemplateConfig extends ConfigRecord<AppTemplateConfig>
     {
          public UniId appId = new UniId(0, 0);
          public UniId templateId = new UniId(0, 0);

          //---------------------------------------------------------------------------------------------

          public AppTemplateConfig(JSONObject json) throws JSONException {
               super(json);

               // appID is optional and stays zero when absent; templateID is required and throws
               // JSONException when missing.
               if (json.has("appID"))
                    this.appId = new UniId(json.getString("appID"));
               this.templateId = new UniId(json.getString("templateID"));
          }

          //---------------------------------------------------------------------------------------------

          @Override
          public EntityMapper<AppTemplateConfig> getOrm() {
               return new EntityMapper<AppTemplateConfig>() {
                    @Override
                    public TableInfo createTableInfo() {
                         // Three-column key: user, app and template.
                         return new TableInfo("plat.appTempConf", "userID", "appID", "templateID");
                    }

                    //--------------------------------------------------------------------------------
                    // Read the whole entity and decode the config record

                    @Override
                    public AppTemplateConfig readEntity(CursorReader reader) {
                         try {
                              // A stored "{}" lacks userID and templateID, so this returns null.
                              return new AppTemplateConfig(new JSONObject(reader.read("__config", "{}")));
                         }
                         catch (JSONException e) {
                              e.printStackTrace();
                              return null;
                         }
                    }

                    //--------------------------------------------------------------------------------

                    @Override
                    public void applyKeys(QueryBuilder queryBuilder, boolean update, boolean valuesIfInsert) {
                         if (update || valuesIfInsert) {
                              // A template without "appID" is written with the zero default as its
                              // app key.
                              queryBuilder.addValue(userId, "userID");
                              queryBuilder.addValue(appId, "appID");
                              queryBuilder.addValue(templateId, "templateID");
                         }
                         if (valuesIfInsert) {
                              queryBuilder.addValue(json == null ? "{}" : json.toString(), "__config");
                         }
                    }
               };
          }

          //---------------------------------------------------------------------------------------------

          public static class SupportModels {
               /**
                * Model names in the order given, either injected by the caller or listed by the
                * config.
                */
               public List<String> models = new ArrayList<>();
          }

          //---------------------------------------------------------------------------------------------

          public SupportModels buildSupportModels(String[] injectBackendModels) {
               // The injected array is the default and is copied, not kept. A "main" array under
               // "supportModels" replaces it entirely rather than adding to it. Example: injecting
               // {"a","b"} with main ["c"] gives ["c"]; with no "main" array the result stays
               // ["a","b"].
               SupportModels supportModels = new SupportModels();

               if (injectBackendModels != null) {
                    Collections.addAll(supportModels.models, injectBackendModels);
               }

               if (hasKey("supportModels")) {
                    // A "supportModels" value that is not an object makes getValue print and
                    // return the empty default, so the injected list survives.
                    JSONObject supportModNode = getValue("supportModels", new JSONObject());
                    JSONArray supportModList = supportModNode.optJSONArray("main");

                    if (supportModList != null) {
                         supportModels.models.clear();

                         for (int i = 0; i < supportModList.length(); i++) {
                              // A missing entry becomes an empty string rather than being skipped,
                              // so the list keeps the array's length.
                              String mod = supportModList.optString(i, "");
                              supportModels.models.add(mod);
                         }
                    }
               }

               return supportModels;
          }

          //---------------------------------------------------------------------------------------------
     }

     public static class PageTemplateConfig extends ConfigRecord<PageTemplateConfig>
     {
          public UniId productId = new UniId(0, 0);
          public UniId templateId = new UniId(0, 0);

          //---------------------------------------------------------------------------------------------

          public PageTemplateConfig(JSONObject json) throws JSONException {
               super(json);
               // productID is optional and stays zero; templateID is required, so ProductRecord's
               // page loop drops a page that lacks it.
               if (json.has("productID"))
                    this.productId = new UniId(json.getString("productID"));
               this.templateId = new UniId(json.getString("templateID"));
          }

          //---------------------------------------------------------------------------------------------

          @Override
          public EntityMapper<PageTemplateConfig> getOrm() {
               return new EntityMapper<PageTemplateConfig>() {
                    @Override
                    public TableInfo createTableInfo() {
                         // Three-column key: user, product and template.
                         return new TableInfo("plat.pageTempConf", "userID", "productID",
                                              "templateID");
                    }

                    //--------------------------------------------------------------------------------
                    // Read the whole entity and decode the config record

                    @Override
                    public PageTemplateConfig readEntity(CursorReader reader) {
                         try {
                              // A stored "{}" lacks userID and templateID, so this returns null.
                              return new PageTemplateConfig(new JSONObject(reader.read("__config", "{}")));
                         }
                         catch (JSONException e) {
                              e.printStackTrace();
                              return null;
                         }
                    }

                    //--------------------------------------------------------------------------------

                    @Override
                    public void applyKeys(QueryBuilder queryBuilder, boolean update, boolean valuesIfInsert) {
                         if (update || valuesIfInsert) {
                              // A page without "productID" is written with the zero default as its
                              // product key.
                              queryBuilder.addValue(userId, "userID");
                              queryBuilder.addValue(productId, "productID");
                              queryBuilder.addValue(templateId, "templateID");
                         }
                         if (valuesIfInsert) {
                              queryBuilder.addValue(json == null ? "{}" : json.toString(), "__config");
                         }
                    }
               };
          }
     }

     public static class AppRecord extends ConfigRecord<AppRecord> {

          public UniId appId = new UniId(0, 0);

          public UniId brandId = new UniId(0, 0);

          /**
           * null when the app JSON has no usable "appTemplateConfig".
           */
          public AppTemplateConfig appTemplate = null;

          //---------------------------------------------------------------------------------------------

          public AppRecord(JSONObject json) throws JSONException {
               super(json);

               // appID and brandID are required; a missing one makes the constructor throw
               // JSONException.
               this.appId = new UniId(json.getString("appID"));
               this.brandId = new UniId(json.getString("brandID"));

               // The template is optional: any failure, from a missing key to a nested object
               // lacking userID or templateID, leaves appTemplate null without failing the app
               // record.
               try {
                    JSONObject jAppTemp = json.getJSONObject("appTemplateConfig");
                    this.appTemplate = new AppTemplateConfig(jAppTemp);
               }
               catch (Throwable ignored) {
               }
          }

          //---------------------------------------------------------------------------------------------

          private AppRecord(UniId userId, UniId appId) {
               super(userId);
               // Prototype only: appTemplate stays null and brandId zero.
               this.appId = appId;
          }

          //---------------------------------------------------------------------------------------------

          public AppTemplateConfig getAppTemplate() { return appTemplate; }

          public Localization.LocalizedText splashScreen() {
               // null when "splash" is absent or is not a JSON object.
               return localizedText("splash");
          }

          //---------------------------------------------------------------------------------------------

          @Override
          public EntityMapper<ConfigStore.AppRecord> getOrm() {
               return new EntityMapper<ConfigStore.AppRecord>() {
                    @Override
                    public TableInfo createTableInfo() {
                         // Rows are keyed by user and app; the nested template is decoded again
                         // from "__config" on every read.
                         return new TableInfo("plat.app", "userID", "appID");
                    }

                    //--------------------------------------------------------------------------------
                    // Read the whole entity and decode the config record

                    @Override
                    public ConfigStore.AppRecord readEntity(CursorReader reader) {
                         try {
                              // A stored "{}" lacks userID, appID and brandID, so this returns
                              // null.
                              return new ConfigStore.AppRecord(new JSONObject(reader.read("__config", "{}")));
                         }
                         catch (JSONException e) {
                              e.printStackTrace();
                              return null;
                         }
                    }

                    //--------------------------------------------------------------------------------

                    @Override
                    public void applyKeys(QueryBuilder queryBuilder, boolean update, boolean valuesIfInsert) {
                         if (update || valuesIfInsert) {
                              // Keys on update or insert, the JSON text only on insert.
                              queryBuilder.addValue(userId, "userID");
                              queryBuilder.addValue(appId, "appID");
                         }
                         if (valuesIfInsert) {
                              queryBuilder.addValue(json == null ? "{}" : json.toString(), "__config");
                         }
                    }
               };
          }

          //---------------------------------------------------------------------------------------------
     }

     //----------------------------------------------------------------------------------------------
     // ORM wrappers
     //----------------------------------------------------------------------------------------------

     public ConfigStore(UniId userId) {
          this.userId = userId;
          // The brand, app and product caches get JSON-less prototypes tied to this user with a
          // zero second key; the device prototype carries a zero user id and the stamp prototype a
          // zero hash id.
          this.brandCache = new BrandCache(new BrandRecord(userId, new UniId(0, 0)));
          this.appCache = new AppCache(new AppRecord(userId, new UniId(0, 0)));
          this.productCache = new ProductCache(new ProductRecord(userId, new UniId(0, 0)));
          this.deviceCache = new DeviceCache(new DeviceRecord(new UniId(0, 0)));
          this.stampCache = new StampCache(new Stamp(0L));
     }

     void refreshAll() {
          // Clears all five caches in one call, the stamp cache together with the record caches it
          // dates.
          this.productCache.clearAll();
          this.deviceCache.clearAll();
          this.brandCache.clearAll();
          this.appCache.clearAll();
          this.stampCache.clearAll();
     }

     //----------------------------------------------------------------------------------------------
}
