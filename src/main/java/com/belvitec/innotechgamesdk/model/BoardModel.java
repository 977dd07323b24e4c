/*
 * Serializable wrapper pairing a has_board flag with the notice details held in a BoardInfoModel.
 */
package com.belvitec.innotechgamesdk.model;

import java.io.Serializable;

public class BoardModel implements Serializable {

    private boolean has_board;
    /**
     * Null until set; nothing here checks it against has_board, so a true flag can still come with
     * null data.
     */
    private BoardInfoModel board_data;

    public BoardInfoModel getBoard_data() {
        return board_data;
    }

    public boolean isHas_board() {
        return has_board;
    }

    public void setBoard_data(BoardInfoModel board_data) {
        this.board_data = board_data;
    }

    public void setHas_board(boolean has_board) {
        this.has_board = has_board;
    }
}
