package ciss.phase_viewer.atomcoord.pmodel;

/**
 * The generators of one space group: its Hermann-Mauguin symbol and one operation list per
 * setting (origin choice).
 */
class Generator {
	private String hm;
	private String[][] choices;

	/**
	 * The arrays are kept as given, not copied.
	 */
	Generator(String hm, String[][] choices) {
		this.hm = hm;
		this.choices = choices;
	}

	String getHM() {
		return hm;
	}

	int getNumOfChoice() {
		return choices.length;
	}

	String[] getGenerator(int choice) {
		// choice runs from 0 to getNumOfChoice() - 1.
		return choices[choice];
	}

	public String toString() {
		String str = hm;
		for (int i = 0; i < choices.length; i++) {
			str += "\nchoice " + i + ":";
			for (int j = 0; j < choices[i].length; j++) {
				str += " " + choices[i][j];
			}
		}
		return str;
	}
}
