package com.dravevo.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A reminder (to-do) stored in the local database: its row id, its owner and what was said
 * and when it is due.
 */
public class NotifyInfo implements Serializable {

    private int _id;
    private String uuid;
    private SpeechRecognition speechRecognition = new SpeechRecognition();

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public SpeechRecognition getSpeechRecognition() {
        return speechRecognition;
    }

    /**
     * The reminder text and its due time.
     */
    public static class SpeechRecognition implements Serializable {

        private String content;
        private DateTime dateTime = new DateTime();

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public DateTime getDateTime() {
            return dateTime;
        }

    }

    public static class DateTime implements Serializable {

        //实际提醒时间
        private Date infactDate;

        public Date getInfactDate() {
            return infactDate;
        }

        public void setInfactDate(Date infactDate) {
            this.infactDate = infactDate;
        }
    }
}
