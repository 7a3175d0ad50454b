package unnamed;

/** An entry of SpinnerItemAdapter; Main makes an empty list of them. */
public class SpinnerItem {
}
