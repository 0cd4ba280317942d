package com.quatera.school.logic;

/**
 * SNS機能系の挙動を追加するインターフェース
 */
public interface SocialManager {
    /**
     * Facebookに投稿する機能
     *
     * @param message 投稿文
     */
    void postMessageToFaceBook(String message);

    /**
     * ツイートする機能
     *
     * @param message 投稿文
     */
    void tweet(String message);

    /**
     * LINEに投稿する機能
     *
     * @param message 投稿文
     */
    void postMessageToLine(String message);

    /**
     * メール送信機能
     *
     * @param subject タイトル
     * @param body 本文
     */
    void sendMail(String subject, String body);

    /**
     * メッセージ送信機能
     *
     * @param title タイトル
     * @param body 本文
     */
    void sendMessage(String title, String body);
}
