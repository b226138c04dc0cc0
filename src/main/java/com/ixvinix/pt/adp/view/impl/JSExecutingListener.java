/*
 * Callback that runs once the ad page has finished loading.
 */
package com.ixvinix.pt.adp.view.impl;

public interface JSExecutingListener
{
  void onPageFinished();
}
