/*
 * Builds request contexts for the public endpoints of an app, a product and a brand, and for a
 * device production, each built from an account id and an object id. Each constructor sets the
 * endpoint path from the ids' string forms through resetParams. The product, brand and
 * device-production requests override setLastResult: they run the base behaviour first and then,
 * on a response with code 0, decode one named JSON object into the matching ConfigStore record,
 * kept as a public field. The app request sets its path only and does no decoding.
 */
package com.ws.up.frame.config;

import com.ws.up.frame.RequestContext;
import com.ws.up.frame.UniId;
import com.dalvetec.utils.HttpApiPool;

import org.json.JSONException;
import org.json.JSONObject;

public class Fetches
{
     public static class Apps
     {
          public static class AppRequest extends RequestContext
          {
               public AppRequest(UniId account, UniId appId) {
                    // The ids are joined into the path by their string forms.
                    resetParams(new TypedParams(0, "solution/users/" + account + "/apps/"
                                                   + appId + "/public"));
               }
          }
     }

     public static class Products
     {
          public static class ProductRequest extends RequestContext
          {
               public ConfigStore.ProductRecord product;

               public ProductRequest(UniId account, UniId productId) {
                    resetParams(new TypedParams(0, "solution/users/" + account + "/products/"
                                                   + productId + "/public"));
               }

               @Override
               public void setLastResult(HttpApiPool.ApiResponse lastResult) {
                    // The base call runs before decoding, so it still happens when the body cannot
                    // be decoded.
                    super.setLastResult(lastResult);
                    // Only code 0 is decoded. A missing "product" object, or one without userID,
                    // productID, brandID or pageTemplateConfig, prints a JSONException and leaves
                    // product unset, null on a new request.
                    if (lastResult != null && lastResult.rspCode == 0) {
                         try {
                              JSONObject product = lastResult.parseJson().getJSONObject("product");
                              this.product = new ConfigStore.ProductRecord(product);
                         }
                         catch (JSONException e) {
                              e.printStackTrace();
                         }
                    }
               }
          }
     }

     public static class Brands
     {
          public static class BrandRequest extends RequestContext
          {
               public ConfigStore.BrandRecord brand = null;

               public BrandRequest(UniId account, UniId brandId) {
                    resetParams(new TypedParams(
                                               0, "solution/users/" + account + "/brands/"
                                                      + brandId + "/public"));
               }

               @Override
               public void setLastResult(HttpApiPool.ApiResponse lastResult) {
                    super.setLastResult(lastResult);
                    // brand stays null when the "brand" object is missing or lacks userID or
                    // brandID.
                    if (lastResult != null && lastResult.rspCode == 0) {
                         try {
                              JSONObject brandRecord = lastResult.parseJson().getJSONObject("brand");
                              brand = new ConfigStore.BrandRecord(brandRecord);
                         }
                         catch (JSONException e) {
                              e.printStackTrace();
                         }
                    }
               }
          }
     }

     public static class DeviceProductions
     {
          public static  class DeviceProductionRequest extends RequestContext
          {
               public ConfigStore.DeviceRecord deviceProduction = null;
               public UniId productId = null;

               public DeviceProductionRequest(UniId account, UniId deviceId) {
                    // The path has no "/public" suffix, unlike the other three requests.
                    resetParams(new TypedParams(
                        0, "solution/users/" + account + "/deviceProductions/" + deviceId));
                    productId = deviceId;
               }

               @Override
               public void setLastResult(HttpApiPool.ApiResponse lastResult) {
                    super.setLastResult(lastResult);
                    // The decoded record needs userID, deviceID and productID; brandID is optional
                    // and may leave its _brandId null.
                    if (lastResult != null && lastResult.rspCode == 0) {
                         try {
                              JSONObject deviceRecord = lastResult.parseJson().getJSONObject(
                                  "deviceProduction");
                              deviceProduction = new ConfigStore.DeviceRecord(deviceRecord);
                         }
                         catch (JSONException e) {
                              e.printStackTrace();
                         }
                    }
               }
          }

     }
}
