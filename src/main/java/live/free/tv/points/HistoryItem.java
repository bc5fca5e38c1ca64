/*
 * Parses one points-history JSON entry into plain fields that PointHistoryAdapter reads when it
 * binds a row. The constructor chooses a single category from the first key it finds among
 * "expenditure", "reward" and "expiration", tested in that order. It then copies that sub-object's
 * fields.
 */
package live.free.tv.points;

import org.json.JSONObject;

public final class HistoryItem {

  private String category; // "reward", "expenditure", "expiration"
  private String typeCode;
  /**
   * Milliseconds. The JSON "at" value is taken as seconds and multiplied by 1000, so at=60 gives
   * 60000; a missing "at" yields 0.
   */
  long timestampMillis;
  String title;
  int amount; // Cost for expenditure history, amount for reward history,
              // and expiring amount for expiration history.

  // For redeem item only
  private String itemName;
  private String state;
  
  // For reward expiration only
  int remaining;
  long expiresAfterMillis;
  
  public HistoryItem(JSONObject json) {
    timestampMillis = json.optLong("at") * 1000;
    // If the matched key holds something other than an object, optJSONObject returns null. Then
    // only category and timestampMillis are set, the strings stay null and the numbers stay 0.
    if (json.has("expenditure")) {
      category = "expenditure";
      JSONObject expenditureJson = json.optJSONObject("expenditure");
      if (expenditureJson != null) {
        typeCode = expenditureJson.optString("type");
        title = expenditureJson.optString("title");
        amount = expenditureJson.optInt("cost");
        itemName = expenditureJson.optString("name");
        state = expenditureJson.optString("state");
      }
    } else if (json.has("reward")) {
      category = "reward";
      JSONObject rewardJson = json.optJSONObject("reward");
      if (rewardJson != null) {
        typeCode = rewardJson.optString("type");
        title = rewardJson.optString("title");
        amount = rewardJson.optInt("amount");
      }
    } else if (json.has("expiration")) {
      category = "expiration";
      JSONObject expirationJson = json.optJSONObject("expiration");
      if (expirationJson != null) {
        typeCode = expirationJson.optString("type");
        title = expirationJson.optString("title");
        amount = expirationJson.optInt("expire");
        remaining = expirationJson.optInt("remain");
        expiresAfterMillis = expirationJson.optLong("remainWillExpireAfter") * 1000;
      }
    }
  }

}
