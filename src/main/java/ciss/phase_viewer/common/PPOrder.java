package ciss.phase_viewer.common;

/**
 * Sort the PPs in a specific order.
 * Names containing "paw" come first; within each group names are
 * in reverse lexical order.
 */
class PPOrder implements Comparable<PPOrder>{

	String ppName = "";
	
	PPOrder(String ppName){
		this.ppName = ppName;
	}

	/**
	 * Names containing "paw" (case-sensitive) sort first. Within each group the operands are
	 * swapped to give reverse order, e.g. "b" sorts before "a".
	 */
	@Override
	public int compareTo(PPOrder ppOrder) {
		if (this == ppOrder){
			return 0;
		}
		if (ppOrder.ppName.equals(this.ppName)){
			return 0;
		}
		if (ppOrder.ppName.contains("paw") && !this.ppName.contains("paw")){
			return 1;
		}
		else if (!ppOrder.ppName.contains("paw") && this.ppName.contains("paw")){
			return -1;
		}
		else {
			return (ppOrder.ppName.compareTo(this.ppName));
		}
	}
}
