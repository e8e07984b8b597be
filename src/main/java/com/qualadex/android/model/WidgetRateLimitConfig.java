package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * Settings of the rate-limit (question credits) widget. The snake case fields come from the
 * widget's JSON; the background attachment and the purchase order are loaded from their ids.
 */
public class WidgetRateLimitConfig {
  @Expose
  public boolean visible;

  @Expose
  public String questions_remaining_text;

  @Expose
  public String resume_button_text;

  @Expose
  public String unlock_button_text;

  /**
   * The category type whose questions the credits unlock.
   */
  @Expose
  public int category_type_id;

  @Expose
  public int background_attachment_id;

  @Expose
  public int purchase_order_id;

  public AttachmentAsset backgroundAttachmentAsset;

  public PurchaseOrderAsset purchaseOrderAsset;
}
