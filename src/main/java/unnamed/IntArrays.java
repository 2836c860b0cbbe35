package unnamed;

import java.util.ArrayList;
import java.util.List;

public class IntArrays {

    /**
     * Returns, for each element, the index of the run of equal consecutive values it belongs to.
     */
    public static int[] runIndices(int[] input) {
        int[] result = new int[input.length];

        if (input.length == 0) {
            return result;
        }

        result[0] = 0;
        int idx = 0;
        for (int i = 1; i < input.length; i++) {
            if (input[i] != input[i - 1]) {
                idx++;
            }
            result[i] = idx;
        }
        return result;
    }

    /**
     * Returns a copy of the array with any consecutive duplicate values removed.
     */
    public static int[] removeConsecutiveDuplicates(int[] array) {
        List<Integer> nums = new ArrayList<>();
        int last = -1;
        for (int x : array) {
            if (nums.isEmpty() || last != x) {
                nums.add(x);
            }
            last = x;
        }
        int[] result = new int[nums.size()];
        for (int i = 0; i < nums.size(); i++) {
            result[i] = nums.get(i);
        }
        return result;
    }

}
