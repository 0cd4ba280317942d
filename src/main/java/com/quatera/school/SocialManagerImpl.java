/*
 * Shares plain text through Android's app chooser. sendMessage builds a send intent holding the
 * message and lets the user pick the receiving app from a chooser titled with the given title.
 */
package com.quatera.school;

import android.content.Intent;

import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.SocialManager;

/**
 * SocialManagerの実装クラス　Android用
 */
public class SocialManagerImpl implements SocialManager {
  RootStage rootStage;
  private final AndroidLauncher androidLauncher;

  public SocialManagerImpl(RootStage rootStage, AndroidLauncher androidLauncher) {
    this.rootStage = rootStage;
    this.androidLauncher = androidLauncher;
  }

  @Override
  public void sendMessage(String title, String message) {
    // Only EXTRA_TEXT is filled. The title becomes the chooser's heading, not a subject line.
    Intent intent = new Intent();
    intent.setType("text/plain");
    intent.setAction(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_TEXT, message);
    // If the chooser cannot be started, for example because no activity matches, the exception
    // message is logged and the call returns normally.
    try {
      androidLauncher.startActivity(Intent.createChooser(intent, title));
    } catch (Exception e) {
      Logger.debug(e.getMessage());
    }
  }

  @Override
  public void postMessageToFaceBook(String aMessage) {
    return;
  }

  @Override
  public void postMessageToLine(String aMessage) {
    return;
  }

  @Override
  public void tweet(String aMessage) {
    return;
  }

  @Override
  public void sendMail(String aTitle, String aMessage) {
    return;
  }
}
