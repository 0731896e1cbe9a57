/*
 * Mutable holder of two strings, first and second, with public fields plus getters and setters.
 */
package unnamed;

public class StringPair5 {
        public String first;

        public String getSecond() {
            return second;
        }

        public String second;

        public String getFirst() {
            return first;
        }

        public void setSecond(String second) {
            this.second = second;
        }

        public void setFirst(String first) {
            this.first = first;
        }
}
