/*
 * Keeps up to ten ProgramCache entries keyed by program number, in the order they were last set.
 * The oldest entry is evicted when an eleventh is added. updateCache() drops entries whose
 * generation number differs from the current one.
 */
package jp.co.velralio.advop.scanner.application;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * プログラムのキャッシュを管理するクラスです。
 *
 */
public class ProgramCacheManager {

    /**
     * プログラムキャッシュの最大数
     */
    private static int PROGRAM_CATSH_MAX = 10;
    /**
     * プログラムキャッシュ
     */
    private Map<Integer, ProgramCache> mProgramMap = new LinkedHashMap<Integer, ProgramCache>();

    /**
     * プログラムの取得
     *
     * @param programNo
     *            プログラム番号
     *
     * @return プログラム
     */
    public ProgramCache get(int programNo) {
        return mProgramMap.get(programNo);
    }

    /**
     * プログラムの設定
     *
     * @param programNo
     *            プログラム番号
     * @param program
     *            プログラム
     */
    public void set(int programNo, ProgramCache program) {
        // Removing before putting moves a re-set key to the end; a plain put on a LinkedHashMap
        // would keep its old position.
        if (mProgramMap.containsKey(programNo)) {
            mProgramMap.remove(programNo);
        }
        mProgramMap.put(programNo, program);
        // Example: with keys 1 to 10 cached, set(11, p) makes the size 11, so key 1, first in
        // iteration order, is removed.
        if (PROGRAM_CATSH_MAX < mProgramMap.size()) {
            // 最も古いプログラムを1件削除します。
            for (int key : mProgramMap.keySet()) {
                // Breaking right after the removal ends the iteration before it can throw
                // ConcurrentModificationException.
                mProgramMap.remove(key);
                break;
            }
        }
    }

    /**
     * プログラムの削除
     *
     * @param programNo
     *            プログラム番号
     */
    public void delete(int programNo) {
        mProgramMap.remove(programNo);
    }

    /**
     * 世代番号に差異のあるプログラムを、キャッシュから削除します。
     *
     * @param currentGenerationID
     *            現在の世代番号
     */
    public void updateCache(String currentGenerationID) {

        synchronized (mProgramMap) {
            // 世代番号に差異のあるプログラムを、キャッシュから削除します。
            ArrayList<Integer> programList = new ArrayList<Integer>();
            // Stale keys are collected first and deleted after the loop, because removing during
            // keySet iteration would throw; entries with a null generation number are kept.
            for (int programID : mProgramMap.keySet()) {
                String genId = mProgramMap.get(programID).getGenerationNum();
                if (genId != null && !genId.equals(currentGenerationID)) {
                    programList.add(programID);
                }
            }

            for (int programNo : programList) {
                delete(programNo);
            }
        }
    }

    /**
     * キャッシュを全て削除します。
     */
    public void clear() {
        mProgramMap.clear();
    }
}
