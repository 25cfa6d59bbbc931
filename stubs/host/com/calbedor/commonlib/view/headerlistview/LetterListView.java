// Stand-in for the host library's letter index (com.calbedor.commonlib.view.headerlistview.LetterListView).
// Only its entry type is used; AHQuickIndexListView draws the index itself.
package com.calbedor.commonlib.view.headerlistview;

public class LetterListView {

    /** One index letter: the letter shown, the section key it stands for, and the section number. */
    public static class LetterEntity {
        public String letter;
        public String data;
        public int section;

        public LetterEntity() {
        }
    }
}
