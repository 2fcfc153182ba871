/*
 * Plain data holder for one notification, with public string fields for ids, dates, subject,
 * content and its four suffixed variants, sender and read state, plus two int markers.
 */
package com.quadalia.freescan.api.vo;

public class NotificationVo {

    // msg id
    public String  msgId;

    public String  createDate;

    public String  expireDate;

    public String createTimestamp;

    public String  category;

    public String  subject;

    public String  content;

    public String  contentSc;
    public String  contentTc;
    public String  contentDe;
    public String  contentEn;

    public String  type;

    public String  fromId;

    public String fromName;

    public String  read;

    public String  isActive;

    // remark
    public String remark;

    public int isNotificationModified;

    public int isNotificationRemoved;
}
