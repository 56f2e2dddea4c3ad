package ru.renrovio.me.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * A table of results in one RMS record store, one record per result (name, score), best score
 * first. A result ties behind the equal scores already stored.
 */
public class ScoreStore {

    private javax.microedition.rms.RecordStore store;

    public ScoreStore(String name, boolean create) throws RecordStoreException {
        store = javax.microedition.rms.RecordStore.openRecordStore(name, create);
    }

    public static boolean exists(String name) {
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The results as ScoreEntrys, best first.
     */
    public Vector getAll() throws RecordStoreException {
        Vector items = new Vector();
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        try {
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                ScoreEntry item = new ScoreEntry(id, in.readUTF(), in.readInt());
                int i = 0;
                while (i < items.size() && ((ScoreEntry) items.elementAt(i)).comesBefore(item)) {
                    i++;
                }
                items.insertElementAt(item, i);
            }
        } catch (IOException e) {
            throw new RecordStoreException(e.getMessage());
        } finally {
            records.destroy();
        }
        for (int i = 0; i < items.size(); i++) {
            ((ScoreEntry) items.elementAt(i)).place = i + 1;
        }
        return items;
    }

    /**
     * The place a new result with this score would take.
     */
    public int getPlace(int score) throws RecordStoreException {
        Vector items = getAll();
        int place = 1;
        while (place <= items.size() && ((ScoreEntry) items.elementAt(place - 1)).score >= score) {
            place++;
        }
        return place;
    }

    /**
     * Stores the result and drops the results after the first max.
     */
    public void add(String name, int score, int max) throws RecordStoreException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(name);
            out.writeInt(score);
        } catch (IOException e) {
            throw new RecordStoreException(e.getMessage());
        }
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        Vector items = getAll();
        for (int i = max; i < items.size(); i++) {
            store.deleteRecord(((ScoreEntry) items.elementAt(i)).id);
        }
    }

    public void close() {
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            // the store is left as it is
        }
    }

    /**
     * One result; toString is its line in the results list.
     */
    public static class ScoreEntry {
        int id;
        int place;
        String name;
        int score;

        ScoreEntry(int id, String name, int score) {
            this.id = id;
            this.name = name;
            this.score = score;
        }

        /**
         * Higher scores first; of equal scores, the older record.
         */
        boolean comesBefore(ScoreEntry other) {
            return score > other.score || score == other.score && id < other.id;
        }

        public String toString() {
            return place + ". " + name + " " + score;
        }
    }
}
