/*
 * Holds the user's profile, tokens, flags, credits and timestamps, moving them between server
 * JSON, a local user table read through a Cursor, and ContentValues for writing back. The Cursor
 * constructor and getContentValues mirror each other column for column, except that
 * classification_id is read but never written, and password and adminLoginToken touch neither.
 * Parceling carries only id, and equals and hashCode rest on id alone, so a parceled copy compares
 * equal to its source while losing every other field. The two date fields are kept in seconds
 * internally and exposed in milliseconds.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.ExcludeSerialization;

import java.util.Objects;

@Api(path = "user")
public class UserAsset extends Asset {

  /**
   * Columns selected for the user table. The final entry is a correlated subquery that finds the
   * classifications row whose name equals user.classification and exposes its id as
   * classifications_id, which the Cursor constructor stores in classification_id; if no row
   * matches, the subquery yields NULL.
   */
  public static final String[] PROJECTION = new String[] {
          "user.id",
          "user.email",
          "user.first_name",
          "user.last_name",
          "user.authentication_token",
          "user.reset_password_token",
          "user.longest_streak",
          "user.last_reset_at",
          "user.tester",
          "user.previewer",
          "user.sign_in_count",
          "user.ab_test_opt_out",
          "user.estimated_test_date",
          "user.expected_graduation_date",
          "user.classification",
          "user.facebook_authentication_token",
          "user.account_type",
          "user.institution",
          "user.last_forced_mobile_data_reset_at",
          "user.phone",
          "user.last_shown_share_message",
          "user.zip_code",
          "user.catalog_pricing_enabled",
          "user.banned_from_discussions",
          "user.marketing_segment",
          "user.rate_limiting_enabled",
          "user.current_credits",
          "user.credits_updated_at",
          "user.credits_reset_at",
          "user.google_authentication_token",
          "(SELECT id FROM classifications WHERE user.classification=classifications.name) classifications_id",
  };

  /**
   * Parcelable factory; createFromParcel goes through the protected Parcel constructor, so the
   * result holds only an id.
   */
  public static final Parcelable.Creator<UserAsset> CREATOR = new Parcelable.Creator<UserAsset>() {
    @Override
    public UserAsset createFromParcel(Parcel in) {
      return new UserAsset(in);
    }

    @Override
    public UserAsset[] newArray(int size) {
      return new UserAsset[size];
    }
  };

  /**
   * The only field used by equals, hashCode and parceling.
   */
  @Expose
  private int id;

  @Expose
  private String email;

  @Expose
  private String first_name;

  @Expose
  private String last_name;

  @Expose
  private String authentication_token;

  @Expose
  private String reset_password_token;

  @Expose
  private int longest_streak;

  @Expose
  private long last_reset_at;

  @Expose
  private boolean tester;

  @Expose
  private boolean previewer;

  @Expose
  private int sign_in_count;

  @Expose
  private boolean ab_test_opt_out;

  /**
   * Stored in seconds: setEstimatedTestDate divides its millisecond input by 1000, and
   * getEstimatedTestDate multiplies it back.
   */
  @Expose
  private long estimated_test_date;

  /**
   * Same seconds storage as estimated_test_date, converted by its own getter and setter.
   */
  @Expose
  private long expected_graduation_date;

  /**
   * Carries ExcludeSerialization in addition to Expose, unlike the other server fields; its text
   * is also the key the PROJECTION subquery uses to look up classification_id.
   */
  @Expose
  @ExcludeSerialization
  private String classification;

  @Expose
  private String account_type;

  @Expose
  private String institution;

  @Expose
  private long last_forced_mobile_data_reset_at;

  @Expose
  private String phone;

  @Expose
  private long last_shown_share_message;

  @Expose
  private String zip_code;

  @Expose
  private boolean catalog_pricing_enabled;

  @Expose
  private boolean banned_from_discussions;

  @Expose
  private String marketing_segment;

  @Expose
  private boolean rate_limiting_enabled;

  @Expose
  private int current_credits;

  @Expose
  private long credits_updated_at;

  @Expose
  private long credits_reset_at;

  //<editor-fold desc="Additional Attributes Not Returned From Server">
  private int classification_id;
  /**
   * password and adminLoginToken have no column in getContentValues or the Cursor constructor, so
   * they exist only on this in-memory object.
   */
  private String password;
  private String adminLoginToken;
  /**
   * The Facebook and Google tokens are read from and written to the snake_case columns
   * facebook_authentication_token and google_authentication_token, despite the camelCase field
   * names.
   */
  private String facebookAuthenticationToken;
  private String googleAuthenticationToken;
  //</editor-fold>

  public UserAsset() {
    // Default constructor.
  }

  protected UserAsset(Parcel in) {
    // Reads only the id that writeToParcel writes; every other field stays at its default, and the
    // Asset superclass is not given the parcel.
    id = in.readInt();
  }

  public UserAsset(Cursor cursor) {
    // The superclass receives no cursor data here. Each lookup uses an unqualified column name,
    // and a column absent from the cursor (index -1) leaves the field at its Java default: null,
    // 0, 0L or false.
    int columnIndex = cursor.getColumnIndex("id");
    if (columnIndex != -1) {
      id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("email");
    if (columnIndex != -1) {
      email = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("first_name");
    if (columnIndex != -1) {
      first_name = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("last_name");
    if (columnIndex != -1) {
      last_name = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("authentication_token");
    if (columnIndex != -1) {
      authentication_token = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("reset_password_token");
    if (columnIndex != -1) {
      reset_password_token = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("longest_streak");
    if (columnIndex != -1) {
      longest_streak = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("last_reset_at");
    if (columnIndex != -1) {
      last_reset_at = cursor.getLong(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("tester");
    if (columnIndex != -1) {
      // Booleans are stored as integers, and only exactly 1 becomes true, so 0, 2 or any other
      // value reads as false.
      tester = cursor.getInt(columnIndex) == 1;
    }

    columnIndex = cursor.getColumnIndex("previewer");
    if (columnIndex != -1) {
      previewer = cursor.getInt(columnIndex) == 1;
    }

    columnIndex = cursor.getColumnIndex("sign_in_count");
    if (columnIndex != -1) {
      sign_in_count = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("ab_test_opt_out");
    if (columnIndex != -1) {
      ab_test_opt_out = cursor.getInt(columnIndex) == 1;
    }

    columnIndex = cursor.getColumnIndex("estimated_test_date");
    if (columnIndex != -1) {
      estimated_test_date = cursor.getLong(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("expected_graduation_date");
    if (columnIndex != -1) {
      expected_graduation_date = cursor.getLong(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("classification");
    if (columnIndex != -1) {
      classification = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("facebook_authentication_token");
    if (columnIndex != -1) {
      // Stored into the camelCase field, which getContentValues writes back under the same column
      // name.
      facebookAuthenticationToken = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("account_type");
    if (columnIndex != -1) {
      account_type = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("institution");
    if (columnIndex != -1) {
      institution = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("last_forced_mobile_data_reset_at");
    if (columnIndex != -1) {
      last_forced_mobile_data_reset_at = cursor.getLong(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("phone");
    if (columnIndex != -1) {
      phone = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("last_shown_share_message");
    if (columnIndex != -1) {
      last_shown_share_message = cursor.getLong(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("zip_code");
    if (columnIndex != -1) {
      zip_code = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("catalog_pricing_enabled");
    if (columnIndex != -1) {
      catalog_pricing_enabled = cursor.getInt(columnIndex) == 1;
    }

    columnIndex = cursor.getColumnIndex("banned_from_discussions");
    if (columnIndex != -1) {
      banned_from_discussions = cursor.getInt(columnIndex) == 1;
    }

    columnIndex = cursor.getColumnIndex("marketing_segment");
    if (columnIndex != -1) {
      marketing_segment = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("rate_limiting_enabled");
    if (columnIndex != -1) {
      rate_limiting_enabled = cursor.getInt(columnIndex) == 1;
    }

    columnIndex = cursor.getColumnIndex("current_credits");
    if (columnIndex != -1) {
      current_credits = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("credits_updated_at");
    if (columnIndex != -1) {
      credits_updated_at = cursor.getLong(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("credits_reset_at");
    if (columnIndex != -1) {
      credits_reset_at = cursor.getLong(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("google_authentication_token");
    if (columnIndex != -1) {
      googleAuthenticationToken = cursor.getString(columnIndex);
    }

    // Reads the alias produced by the subquery in PROJECTION rather than a plain user column;
    // getContentValues does not write it back.
    columnIndex = cursor.getColumnIndex("classifications_id");
    if (columnIndex != -1) {
      classification_id = cursor.getInt(columnIndex);
    }
  }

  @Override
  public int describeContents() {
    // Returns 0 because the parcel holds only an int and no file descriptors.
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    UserAsset userAsset = (UserAsset) o;
    // Identity is the id only, so two instances with the same id but different emails or credits
    // are equal; hashCode hashes just id to match.
    return id == userAsset.id;
  }

  public String getAccountType() {
    return account_type;
  }

  public String getAdminLoginToken() {
    return adminLoginToken;
  }

  public String getAuthenticationToken() {
    return authentication_token;
  }

  public boolean getCatalogPricingEnabled() {
    return catalog_pricing_enabled;
  }

  public String getClassification() {
    return classification;
  }

  public int getClassificationId() {
    return classification_id;
  }

  public ContentValues getContentValues() {
    // Starts from an empty ContentValues rather than a superclass result, and writes the same keys
    // the Cursor constructor reads, minus classifications_id.
    ContentValues contentValues = new ContentValues();
    contentValues.put("id", id);
    contentValues.put("email", email);
    contentValues.put("first_name", first_name);
    contentValues.put("last_name", last_name);
    contentValues.put("authentication_token", authentication_token);
    contentValues.put("reset_password_token", reset_password_token);
    contentValues.put("longest_streak", longest_streak);
    contentValues.put("last_reset_at", last_reset_at);
    // Booleans go in as Boolean values, which the Cursor constructor reads back with getInt and
    // compares to 1.
    contentValues.put("tester", tester);
    contentValues.put("previewer", previewer);
    contentValues.put("sign_in_count", sign_in_count);
    contentValues.put("ab_test_opt_out", ab_test_opt_out);
    // Written in the stored seconds, not the milliseconds that getEstimatedTestDate returns.
    contentValues.put("estimated_test_date", estimated_test_date);
    contentValues.put("expected_graduation_date", expected_graduation_date);
    contentValues.put("classification", classification);
    contentValues.put("facebook_authentication_token", facebookAuthenticationToken);
    contentValues.put("account_type", account_type);
    contentValues.put("institution", institution);
    contentValues.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
    contentValues.put("phone", phone);
    contentValues.put("last_shown_share_message", last_shown_share_message);
    contentValues.put("zip_code", zip_code);
    contentValues.put("catalog_pricing_enabled", catalog_pricing_enabled);
    contentValues.put("banned_from_discussions", banned_from_discussions);
    contentValues.put("marketing_segment", marketing_segment);
    contentValues.put("rate_limiting_enabled", rate_limiting_enabled);
    contentValues.put("current_credits", current_credits);
    contentValues.put("credits_updated_at", credits_updated_at);
    contentValues.put("credits_reset_at", credits_reset_at);
    // password, adminLoginToken and classification_id are not written, so a user rebuilt from the
    // database lacks the first two and gets classification_id only through the PROJECTION
    // subquery.
    contentValues.put("google_authentication_token", googleAuthenticationToken);

    return contentValues;
  }

  public long getCreditsResetAt() {
    return credits_reset_at;
  }

  public long getCreditsUpdatedAt() {
    return credits_updated_at;
  }

  public int getCurrentCredits() {
    return current_credits;
  }

  public String getEmail() {
    return email;
  }

  public long getEstimatedTestDate() {
    // Converts stored seconds to milliseconds; for example, a stored 1700000000 returns
    // 1700000000000. The other timestamp getters in this class return their values unconverted.
    return estimated_test_date * 1000L;
  }

  public long getExpectedGraduationDate() {
    // Same seconds-to-milliseconds conversion as getEstimatedTestDate.
    return expected_graduation_date * 1000L;
  }

  public String getFacebookAuthenticationToken() {
    return facebookAuthenticationToken;
  }

  public String getFirstName() {
    return first_name;
  }

  public String getGoogleAuthenticationToken() {
    return googleAuthenticationToken;
  }

  public int getId() {
    return id;
  }

  public String getInstitution() {
    return institution;
  }

  public long getLastForcedMobileDataResetAt() {
    return last_forced_mobile_data_reset_at;
  }

  public String getLastName() {
    return last_name;
  }

  public long getLastResetAt() {
    return last_reset_at;
  }

  public long getLastShownShareMessage() {
    return last_shown_share_message;
  }

  public int getLongestStreak() {
    return longest_streak;
  }

  public String getMarketingSegment() {
    return marketing_segment;
  }

  public String getPassword() {
    return password;
  }

  public String getPhone() {
    return phone;
  }

  public boolean getRateLimitingEnabled() {
    return rate_limiting_enabled;
  }

  public String getResetPasswordToken() {
    return reset_password_token;
  }

  public int getSignInCount() {
    return sign_in_count;
  }

  public String getZipCode() {
    return zip_code;
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  public boolean isABTestOptOut() {
    return ab_test_opt_out;
  }

  public boolean isBannedFromDiscussions() {
    return banned_from_discussions;
  }

  public boolean isPreviewer() {
    return previewer;
  }


  public boolean isTester() {
    return tester;
  }

  public void setABTestOptOut(boolean ab_test_opt_out) {
    this.ab_test_opt_out = ab_test_opt_out;
  }

  public void setAccountType(String account_type) {
    this.account_type = account_type;
  }

  public void setAdminLoginToken(String adminLoginToken) {
    this.adminLoginToken = adminLoginToken;
  }

  public void setAuthenticationToken(String authentication_token) {
    this.authentication_token = authentication_token;
  }

  public void setBannedFromDiscussions(boolean banned_from_discussions) {
    this.banned_from_discussions = banned_from_discussions;
  }

  public void setCatalogPricingEnabled(boolean catalog_pricing_enabled) {
    this.catalog_pricing_enabled = catalog_pricing_enabled;
  }

  public void setClassification(String classification) {
    // Changing the name does not refresh classification_id, which is only filled when the user is
    // reloaded through PROJECTION.
    this.classification = classification;
  }

  public void setClassificationId(int classification_id) {
    // Setting this leaves classification untouched; the two match only when both come from a
    // cursor built with PROJECTION's subquery.
    this.classification_id = classification_id;
  }

  public void setCreditsResetAt(long credits_reset_at) {
    this.credits_reset_at = credits_reset_at;
  }

  public void setCreditsUpdatedAt(long credits_updated_at) {
    this.credits_updated_at = credits_updated_at;
  }

  public void setCurrentCredits(int current_credits) {
    this.current_credits = current_credits;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setEstimatedTestDate(long estimated_test_date) {
    // Integer division drops sub-second precision: 1700000000999 is stored as 1700000000 and read
    // back as 1700000000000, and negative inputs round toward zero.
    this.estimated_test_date = estimated_test_date / 1000L;
  }

  public void setExpectedGraduationDate(long expected_graduation_date) {
    // Same truncating millisecond-to-second division as setEstimatedTestDate.
    this.expected_graduation_date = expected_graduation_date / 1000L;
  }

  public void setFacebookAuthenticationToken(String facebookAuthenticationToken) {
    this.facebookAuthenticationToken = facebookAuthenticationToken;
  }

  public void setFirstName(String first_name) {
    this.first_name = first_name;
  }

  public void setGoogleAuthenticationToken(String googleAuthenticationToken) {
    this.googleAuthenticationToken = googleAuthenticationToken;
  }

  public void setId(int id) {
    // Changing id changes the results of equals and hashCode, so don't alter it while the instance
    // is in a HashSet or is a HashMap key.
    this.id = id;
  }

  public void setInstitution(String institution) {
    this.institution = institution;
  }

  public void setLastForcedMobileDataResetAt(long last_forced_mobile_data_reset_at) {
    this.last_forced_mobile_data_reset_at = last_forced_mobile_data_reset_at;
  }

  public void setLastName(String last_name) {
    this.last_name = last_name;
  }

  /**
   * Stored as given, with no unit conversion, unlike the two date setters.
   */
  public void setLastResetAt(long last_reset_at) {
    this.last_reset_at = last_reset_at;
  }

  public void setLastShownShareMessage(long last_shown_share_message) {
    this.last_shown_share_message = last_shown_share_message;
  }

  public void setLongestStreak(int longest_streak) {
    this.longest_streak = longest_streak;
  }

  public void setMarketingSegment(String marketing_segment) {
    this.marketing_segment = marketing_segment;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setPreviewer(boolean previewer) {
    this.previewer = previewer;
  }

  public void setRateLimitingEnabled(boolean rate_limiting_enabled) {
    this.rate_limiting_enabled = rate_limiting_enabled;
  }

  public void setResetPasswordToken(String reset_password_token) {
    this.reset_password_token = reset_password_token;
  }

  public void setSignInCount(int sign_in_count) {
    this.sign_in_count = sign_in_count;
  }

  public void setTester(boolean tester) {
    this.tester = tester;
  }

  public void setZipCode(String zip_code) {
    this.zip_code = zip_code;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes only id; keep this in step with the Parcel constructor, which reads exactly one int.
    dest.writeInt(id);
  }
}
