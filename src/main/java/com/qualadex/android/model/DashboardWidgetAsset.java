/*
 * Holds one dashboard_widgets row and converts it between a Cursor row, a Parcel and
 * ContentValues. Of the stored columns, only config stays out of equals, hashCode and toString, so
 * two widgets that differ only in settings compare equal. Config is still stored and parceled.
 * name is the only field with a setter.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * One widget of a dashboard, shown in the order of its position. The widget type is one of the
 * {@link WidgetType} strings.
 */
@Api(path = "dashboard_widgets")
public class DashboardWidgetAsset extends BaseAsset {
  /**
   * Eight qualified names, each matching one lookup in the Cursor constructor.
   */
  public static final String[] PROJECTION = new String[]{
          "dashboard_widgets.id",
          "dashboard_widgets.dashboard_id",
          "dashboard_widgets.name",
          "dashboard_widgets.widget_type",
          "dashboard_widgets.navigation_group_id",
          "dashboard_widgets.question_id",
          "dashboard_widgets.position",
          "dashboard_widgets.config",
  };

  /**
   * Rebuilds instances through the Parcel constructor.
   */
  public static final Parcelable.Creator<DashboardWidgetAsset> CREATOR = new Parcelable.Creator<DashboardWidgetAsset>() {
    @Override
    public DashboardWidgetAsset createFromParcel(Parcel in) {
      return new DashboardWidgetAsset(in);
    }

    @Override
    public DashboardWidgetAsset[] newArray(int size) {
      return new DashboardWidgetAsset[size];
    }
  };

  /**
   * The owning dashboard's id. It is 0 when the cursor lacks the column.
   */
  @Expose
  private int dashboard_id;

  @Expose
  private String name;

  @Expose
  private String widget_type;

  @Expose
  private int navigation_group_id;

  @Expose
  private int question_id;

  /**
   * The widget's slot in its dashboard's order. It is 0 when the cursor lacks the column.
   */
  @Expose
  private int position;

  /**
   * The widget's settings as JSON, e.g. a WidgetRateLimitConfig.
   */
  @Expose
  private String config;

  public DashboardWidgetAsset() {
    // Default constructor.
  }

  /**
   * Reads after the id in writeToParcel's exact order, mixing ints and strings. Swapping any pair
   * on one side only misreads every field after it.
   */
  protected DashboardWidgetAsset(Parcel in) {
    super(in);

    dashboard_id = in.readInt();
    name = in.readString();
    widget_type = in.readString();
    navigation_group_id = in.readInt();
    question_id = in.readInt();
    position = in.readInt();
    config = in.readString();
  }

  /**
   * Each column is optional. An absent one leaves its field at null or 0, so a widget read without
   * widget_type has a null type.
   */
  public DashboardWidgetAsset(Cursor cursor) {
    super(cursor);

    int columnIndex = cursor.getColumnIndex("dashboard_widgets.dashboard_id");
    if (columnIndex != -1) {
      dashboard_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("dashboard_widgets.name");
    if (columnIndex != -1) {
      name = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("dashboard_widgets.widget_type");
    if (columnIndex != -1) {
      widget_type = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("dashboard_widgets.navigation_group_id");
    if (columnIndex != -1) {
      navigation_group_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("dashboard_widgets.question_id");
    if (columnIndex != -1) {
      question_id = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("dashboard_widgets.position");
    if (columnIndex != -1) {
      position = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("dashboard_widgets.config");
    if (columnIndex != -1) {
      config = cursor.getString(columnIndex);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // BaseAsset's equals compares class and id first. Config is not compared here.
    if (!super.equals(o)) return false;
    DashboardWidgetAsset that = (DashboardWidgetAsset) o;
    return dashboard_id == that.dashboard_id
            && navigation_group_id == that.navigation_group_id
            && question_id == that.question_id
            && position == that.position
            && Objects.equals(name, that.name)
            && Objects.equals(widget_type, that.widget_type);
  }

  @Override
  public ContentValues getContentValues() {
    // Config is included here, so it is stored even though equality ignores it.
    ContentValues contentValues = super.getContentValues();
    contentValues.put("dashboard_id", dashboard_id);
    contentValues.put("name", name);
    contentValues.put("widget_type", widget_type);
    contentValues.put("navigation_group_id", navigation_group_id);
    contentValues.put("question_id", question_id);
    contentValues.put("position", position);
    contentValues.put("config", config);

    return contentValues;
  }

  public String getConfig() {
    return config;
  }

  public int getDashboardId() {
    return dashboard_id;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.DashboardWidgets.CONTENT_URI;
  }

  public String getName() {
    return name;
  }

  public int getNavigationGroupId() {
    return navigation_group_id;
  }

  public int getPosition() {
    return position;
  }

  /**
   * The questionnaire question a recommended queue is built from.
   */
  public int getQuestionId() {
    return question_id;
  }

  /**
   * Null when the source row or the cursor had no widget_type.
   */
  @Nullable
  @WidgetType
  public String getWidgetType() {
    return widget_type;
  }

  @Override
  public int hashCode() {
    // The same fields as equals, without config.
    return Objects.hash(super.hashCode(), dashboard_id, name, widget_type, navigation_group_id, question_id, position);
  }

  /**
   * Changing the name changes equals and hashCode.
   */
  public void setName(String name) {
    this.name = name;
  }

  @NonNull
  @Override
  public String toString() {
    return "DashboardWidgetAsset{id=" + id + ", name=" + name + ", widgetType=" + widget_type + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The id goes first, matching super(in).
    super.writeToParcel(dest, flags);

    dest.writeInt(dashboard_id);
    dest.writeString(name);
    dest.writeString(widget_type);
    dest.writeInt(navigation_group_id);
    dest.writeInt(question_id);
    dest.writeInt(position);
    dest.writeString(config);
  }
}
