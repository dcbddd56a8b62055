/*
 * Each of the six callbacks takes the server's message. There is one success and one error method
 * for each write an entry can go through.
 */
package com.example.totomohiro.hnstudy.ui.my.apply;

/**
 * Answers every application section's screens hear: saving, updating and deleting an entry.
 */
public interface InputRecordView {

    void onSaveSuccess(String message);

    void onSaveError(String message);

    void onUpdateSuccess(String message);

    void onUpdateError(String message);

    void onDeleteSuccess(String message);

    void onDeleteError(String message);
}
