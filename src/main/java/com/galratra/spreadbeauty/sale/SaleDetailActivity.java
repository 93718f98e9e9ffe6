package com.galratra.spreadbeauty.sale;

import com.galratra.spreadbeauty.widget.HomeWebView;

/**
 * 产品详情: the product page is a web page. HomeWebView already reads the extras the callers put
 * (url, canShare, title, fromHospital) and offers the share item.
 */
public class SaleDetailActivity extends HomeWebView {
}
