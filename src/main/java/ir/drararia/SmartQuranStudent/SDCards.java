/*
 * Collects storage roots the app can both read and write. It checks StorageUtils.getStorageList
 * first, then the entries directly under /storage, and skips paths it has already found. The
 * constructor builds everything once: sdList holds the found paths, Count holds their number, and
 * sdListWriteAbleSortedBySize lists the paths that pass Utills.checkWriteAbility by total
 * capacity, largest first, followed by the rest. getList later reorders sdList so that the shared
 * setting G.SDCARD_PATH comes first, and it resets that setting when the path is absent.
 */
package ir.drararia.SmartQuranStudent;

import android.os.StatFs;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class SDCards {
    private String[] sdList;
    public String[] sdListWriteAbleSortedBySize;
    public int Count;

    public SDCards() {
        loadList();
    }

    // Returns the readable and writable storage paths, with the default path first
    public String[] getList() {
        String[] newSDList = new String[sdList.length];

        // If the saved default is not among the found paths, it is replaced by the first found
        // path, so the entry placed at index 0 is one of the found paths.
        int indexOf = Arrays.asList(sdList).indexOf(G.SDCARD_PATH);
        if (indexOf == -1) {
            G.SDCARD_PATH = sdList[0];
            Toast.makeText(G.context, "تغییر در مسیر پیشفرض", Toast.LENGTH_SHORT).show();
        }

        newSDList[0] = G.SDCARD_PATH;
        int j = 1;

        // The other paths keep their found order from index 1 onward; for example, found [A, B, C]
        // with default B yields [B, A, C].
        for (int i = 0; i < newSDList.length; i++) {
            if (!sdList[i].equals(G.SDCARD_PATH)) {
                newSDList[j] = sdList[i];
                j++;
            }
        }

        return newSDList;
    }

    //Loads list of SD cards
    private void loadList() {
        List<String> sdCards = new ArrayList<>();

        int count = 0;

        List<StorageUtils.StorageInfo> storages;
        storages = StorageUtils.getStorageList();
        if (storages != null) {
            for (int i = 0; i < storages.size(); i++) {
                String path = storages.get(i).path;
                // Both checks must pass, so a path that can only be read is not offered.
                if (new File(path).canRead() && new File(path).canWrite()) {

                    sdCards.add(path);
                    count++;
                }
            }
        }

        // Other readable and writable mount points under /storage
        File[] files = new File("/storage").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.canRead() && file.canWrite()) {
                    // A mount point already reported by StorageUtils is not added twice, and Count
                    // stays equal to the number of distinct paths.
                    if (!sdCards.contains(file.getPath())) {
                        sdCards.add(file.getPath());
                        count++;
                    }
                }
            }
        }

        Count = count;
        sdList = sdCards.toArray(new String[sdCards.size()]);

        //get sorted list of writeable sdcards
        sdCards.clear();
        for (String aSdList : sdList) {
            if (Utills.checkWriteAbility(aSdList))
                sdCards.add(aSdList);
        }

        // Keys are total sizes, so two volumes of equal size share one key and only the later
        // index is kept; the dropped path is then appended by the final loop below.
        Hashtable<Long, Integer> indexBySize = new Hashtable<>();

        for (int i = 0; i < sdCards.size(); i++) {
            StatFs statFs = new StatFs(sdCards.get(i));
            long blockSize = statFs.getBlockSize();
            // Total bytes: 1,000,000 blocks of 4096 bytes give 4,096,000,000.
            long totalBytes = statFs.getBlockCount() * blockSize;
            indexBySize.put(totalBytes, i);
        }

        List<Long> sizes = new ArrayList<>(indexBySize.keySet());
        Collections.sort(sizes, Collections.reverseOrder());

        // Sized to all found paths, so the writable ones fill the front by size and the remaining
        // found paths fill the tail in found order.
        sdListWriteAbleSortedBySize = new String[sdList.length];

        int i = 0;
        for (Long totalBytes : sizes) {
            int index = indexBySize.get(totalBytes);
            sdListWriteAbleSortedBySize[i] = sdCards.get(index);
            i++;
        }
        // Appends each found path not yet placed, such as paths that failed the write check, so
        // every slot of the array gets filled.
        for (String aSdList : sdList) {
            if (!Arrays.asList(sdListWriteAbleSortedBySize).contains(aSdList)) {
                sdListWriteAbleSortedBySize[i] = aSdList;
                i++;
            }
        }

    }
}
