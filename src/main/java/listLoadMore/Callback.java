/*
 * Hook that the load-more manager calls with null to request more data.
 */
package listLoadMore;

public interface Callback {
    public void run(Object arg);
}
