/*
 * Data holder for one friend who can be invited to a challenge, as given in a server list.
 * FriendsBean keeps the id, nickname, portrait URL and birthday as unparsed strings, each null
 * until its setter runs.
 */
package com.normelor.lingdong.tomoloo.bean;

/**
 * 挑战可邀请的好友：服务器列表中的一项
 */
public class FriendsInfo {

    public static class FriendsBean {
        private String id;
        private String nickName;
        private String portraitUrl;
        private String birthday;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPortraitUrl() {
            return portraitUrl;
        }

        public void setPortraitUrl(String portraitUrl) {
            this.portraitUrl = portraitUrl;
        }

        public String getBirthday() {
            return birthday;
        }

        /**
         * No format check is done, so birthday holds whatever string the parser supplies.
         */
        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }
    }
}
