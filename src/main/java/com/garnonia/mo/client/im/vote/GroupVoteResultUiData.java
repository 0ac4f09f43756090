/*
 * Serializable holder for a vote's title and options, so results can travel as an intent extra and
 * in saved fragment state; every option field, ballot included, is a String.
 */
package com.garnonia.mo.client.im.vote;

import java.io.Serializable;
import java.util.List;

public class GroupVoteResultUiData implements Serializable {

    private static final long serialVersionUID = 2369818736836562183L;
    
    public String title;

    public List<Option> options;

    public static class Option implements Serializable {
        private static final long serialVersionUID = 5215555185425544612L;
        /***投票项编号 */
        public String serialNumber;
        /***投票项标题 */
        public String title;
        /***票数 */
        public String ballot;
        /***投票人 */
        public String voters;
    }
    
}
