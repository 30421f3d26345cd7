/*
 * Holds per-language text from a JSON object whose keys are language codes, and picks the entry
 * for a language. currentText asks textFor for the app's language code from CoreData. textFor
 * tries the exact code first, then the part before a hyphen for regional codes, and otherwise the
 * "en" entry.
 */
package com.ws.up.frame.config;

import com.ws.up.frame.CoreData;

import org.json.JSONObject;

public class Localization
{
     private static final String TAG = "a";

     public static class LocalizedText {
          //------------------------------------------------------------------

          public JSONObject json = new JSONObject();

          //------------------------------------------------------------------

          public LocalizedText(JSONObject json)
          {
               // The field's empty default is overwritten before the check, so a null argument
               // fails here rather than leaving an empty object.
               this.json = json;

               if (this.json == null) {
                    throw new IllegalArgumentException(
                        "Should init MultiLang with non-null JSONObject.");
               }
          }

          //------------------------------------------------------------------

          public String currentText()
          {

               // The app language code is lowercased before lookup; keys are matched
               // case-sensitively.
               return textFor(CoreData.getLanguageCode().toLowerCase());
          }

          //------------------------------------------------------------------

          public String textFor(String language)
          {
               if (language == null) {
                    // Only this null path lowercases; a language passed in is used as given.
                    language = CoreData.getLanguageCode().toLowerCase();
               }

               // Example with keys {"en","zh"}: "zh-cn" misses, splits to "zh" and returns its
               // text; "fr" returns the "en" text; "pt-br" with no "pt" key returns the empty
               // string, since the hyphen branch does not try "en".
               if (json.has(language)) {
                    return json.optString(language);
               }
               else {
                    if (language.contains("-")) {
                         language = language.split("-")[0];
                         return json.optString(language);
                    }
                    else {
                         return json.optString("en");
                    }
               }
          }
     }

     //---------------------------------------------------------------------
}
