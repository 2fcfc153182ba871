/*
 * Builds one advice entry from a NotificationVo by picking the text for the device's default
 * locale, and orders entries newest first. An instance can serve as a Comparator for a list of
 * entries.
 */
package com.quadalia.freescan.models;

import com.quadalia.freescan.api.vo.NotificationVo;

import java.util.Comparator;
import java.util.Locale;

public class CoachAdvice implements Comparator<CoachAdvice> {
    public String advice;
    public String msgId;
    public long timestamp;
    public String read;
    public String category;
    public String subject;

    public CoachAdvice() {
    }

    ;

    public CoachAdvice(NotificationVo vo) {
        final Locale l = Locale.getDefault();
        final String language = l.getLanguage();
        final String country = l.getCountry();
        // Chinese with country CN takes contentSc, any other Chinese locale (even one with an
        // empty country) takes contentTc, German takes contentDe, and every other language takes
        // contentEn.
        if (language.equals("zh")) {
            if (country.equals("CN")) {
                advice = vo.contentSc;
            } else {
                advice = vo.contentTc;
            }
        } else if (language.equals("de")) {
            advice = vo.contentDe;
        } else {
            advice = vo.contentEn;
        }
        // A missing localized text falls back to the generic content field.
        if (advice == null) {
            advice = vo.content;
        }
        msgId = vo.msgId;
        // Long.parseLong throws NumberFormatException when createTimestamp is null or not a plain
        // decimal number.
        timestamp = Long.parseLong(vo.createTimestamp);
        read = vo.read;
        category = vo.category;
        subject = vo.subject;
    }

    @Override
    public int compare(CoachAdvice lhs, CoachAdvice rhs) {
        final long lhsTimestamp = lhs.timestamp;
        final long rhsTimestamp = rhs.timestamp;
        // Larger timestamps sort first. For example, 200 against 100 gives -1. Comparing instead
        // of subtracting keeps large longs from overflowing.
        return lhsTimestamp > rhsTimestamp ? -1 // lhs comes first
                : lhsTimestamp < rhsTimestamp ? 1 // rhs comes first
                : 0; // equal
    }
}
