/*
 * Holds one comment: author, text, time, an optional mentioned user and an attached Shine.
 */
package com.privolor.android.model.domain;

public class CommentBean {
    public String id;
    public String content;
    public String user_id;
    public String user_nickname;
    public String user_avatar_img;
    public String comment_time;
    public String mentioned_user_nickname;
    public String mentioned_user_id;
    public Shine shine_info;
    /**
     * Leaves every field null, for code that fills fields one by one.
     */
    public CommentBean(){}
    /**
     * Leaves comment_time, mentioned_user_id and shine_info null; they must be set afterwards if
     * needed.
     */
    public CommentBean(String id, String content, String user_id,
                       String user_nickname, String user_avatar_img,
                       String mentioned_user_nickname) {
        super();
        this.id = id;
        this.content = content;
        this.user_id = user_id;
        this.user_nickname = user_nickname;
        this.user_avatar_img = user_avatar_img;
        this.mentioned_user_nickname = mentioned_user_nickname;
    }


}
