class SpecVarItem extends SpecItem{
	/**
	 * pos defaults to 0, so 0 alone does not show it was set.
	 */
	public int pos;

	SpecVarItem(String id) {
		super(id);
	}
}
