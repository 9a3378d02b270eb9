package com.valvifen.qihoopay.page;

import android.webkit.JavascriptInterface;

import com.common.log.Logger;

public class WapPayPage$JavaScriptInterface
{
  final WapPayPage page;

  public WapPayPage$JavaScriptInterface(WapPayPage wapPayPage)
  {
    this.page = wapPayPage;
  }

  @JavascriptInterface
  public void paySuccess()
  {
    Logger.debug("WapPayPage", "get method paySuccess()");
    this.page.paySuccess = true;
    this.page.finishWithResult();
  }
}
