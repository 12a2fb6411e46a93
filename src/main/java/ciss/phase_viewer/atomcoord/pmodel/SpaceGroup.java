/*
 * Builds the symmetry operations of a space group as integer rotation matrices taken from a point
 * group's operation table, each paired with up to four fractional translations. Operations come
 * either from a numbered group's generator strings or from position strings such as
 * "-y,x-y,z+1/2". parseOperation turns each string into a matrix and a translation, finds the
 * matching operation index and stores the translation there. expand then closes the set under the
 * group table, and for numbered groups addPrimitiveTranslation appends the lattice centering
 * vectors. Every step shares transVec and isActive, where isActive[i] counts the translations
 * filled in transVec[i].
 */
package ciss.phase_viewer.atomcoord.pmodel;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpaceGroup {
	static final boolean DEBUG = false;
	/**
	 * Centering kind, picked from the first letter of the H-M symbol in setLatticeType; it decides
	 * which vector table addPrimitiveTranslation adds.
	 */
	private enum LatticeType {
		TRIGONAL,
		PRIMITIVE,
		FACE,
		BODY,
		BASE_C,
		BASE_B,
		BASE_A
	}
	private static Fraction Zero = new Fraction(0, 1);
	private static Fraction Half = new Fraction(1, 2);
	/**
	 * Rhombohedral (R) shifts: each active operation gains two extra translations, its base one
	 * plus each of these vectors.
	 */
	private static FractionVector[] vecTrigo = {
		new FractionVector(new Fraction(2, 3), new Fraction(1, 3), new Fraction(1, 3)),
		new FractionVector(new Fraction(1, 3), new Fraction(2, 3), new Fraction(2, 3))
	};
	/**
	 * Face-centred shifts fill slots 1 to 3, so together with slot 0 all four columns of transVec
	 * are used.
	 */
	private static FractionVector[] vecFace = {
		new FractionVector(Zero, Half, Half),
		new FractionVector(Half, Zero, Half),
		new FractionVector(Half, Half, Zero),
	};
	private static FractionVector[] vecBody = {
		new FractionVector(Half, Half, Half)
	};
	
	private static FractionVector[] vecBaseC = {
		new FractionVector(Half, Half, Zero)
	};
	
	private static FractionVector[] vecBaseB = {
		new FractionVector(Half, Zero, Half)
	};
	
	private static FractionVector[] vecBaseA = {
		new FractionVector(Zero, Half, Half)
	};
	
	Generator generator;
	PointGroupOperation pointGroupOperation;
	
	/**
	 * transVec[i][k] is the k-th translation of point-group operation i. Slot 0 holds the base
	 * translation that expand and the centering step build from, and unused slots stay null.
	 */
	FractionVector[][] transVec;
	/**
	 * A count of zero marks an operation as absent from the group; parseOperation writes into slot
	 * isActive[i] and then increments it.
	 */
	private int[] isActive;
	
	private LatticeType latticeType;
	
	public static void main(String[] args) throws PmodelException {
		SpaceGroup sg = new SpaceGroup(227, 1);
		
		
		System.out.println(sg);
	}
	/**
	 * Builds the group from explicit position strings. "x,y,z" is parsed as well when slot count 0
	 * is still empty after them, and expand then fills in missing products, printing a warning if
	 * it added any. No centering vectors are added here, so extra translations appear only as
	 * further strings whose rotation was already seen.
	 */
	SpaceGroup(PointGroupOperation.PointGroup pg, ArrayList<String> symmetryEquivPos) throws PmodelException{
		initialize(pg);
		
		String[] gene = symmetryEquivPos.toArray(new String[0]);
			
		for (int i = 0 ; i < gene.length ; i++) {
			parseOperation(gene[i]);
		}
		
		if (isActive[0] == 0) {
			System.out.println("Warning : No identical operator exist in the '_symmetry_equiv_pos_as_xyz' loop.");
			parseOperation("x,y,z");
		}
		
		if (expand()) {
			System.out.println("Warning : Operations involved in the '_symmetry_equiv_pos_as_xyz' loop are not complete.");
		}
			
	}
	
	
	/**
	 * Order matters: initialize must run before setLatticeType, which reads
	 * pointGroupOperation.pointGroup, and generate must fill slot 0 of each operation before
	 * addPrimitiveTranslation builds on it. choice is zero-based: with two choices only 0 and 1
	 * pass the check.
	 */
	SpaceGroup(int spcGrpNum, int choice) throws PmodelException {
		generator = GeneratorList.getGenerator(spcGrpNum);
		PointGroupOperation.PointGroup pg = PointGroupOperation.getPointGroup(spcGrpNum);
		initialize(pg);
		
		int numOfChoice = generator.getNumOfChoice();
		
		if (choice > numOfChoice-1) {
			System.out.println(choice + " " +  numOfChoice);
			PmodelException ex = new PmodelException();
			ex.message = "Too large choice number.";
			throw ex;
		}
		
		setLatticeType(generator.getHM());
		
		generate(choice);
		addPrimitiveTranslation();
	}
	
	/**
	 * Prints one line per stored translation as operation index, slot count and translation,
	 * skipping null slots.
	 */
	public String toString() {
		String str = "";
		for (int i = 0 ; i < pointGroupOperation.getNg0() ; i++) {
			for (int j = 0 ; j < 4 ; j++) {
				if (transVec[i][j] == null) {
					continue;
				}
				str += i + " " + isActive[i] + " " + transVec[i][j] + "\n";
			}
		}
		return str;
	}
	
	public static int getMaxChoice(int spcGrpNum) {
		Generator g = GeneratorList.getGenerator(spcGrpNum);
		return g.getNumOfChoice();
	}
	
	void setGenerator(int spcGrpNum) {	
		generator = GeneratorList.getGenerator(spcGrpNum);
	}
	
	/**
	 * Only Oh and D6h are accepted; any other point group throws an unchecked exception. Both
	 * tables are sized by getNg0, with four translation slots per operation.
	 */
	private void initialize(PointGroupOperation.PointGroup pg) {
		switch (pg) {
		case Oh:
		case D6h:
			this.pointGroupOperation = new PointGroupOperation(pg);
			int maxOpe = pointGroupOperation.getNg0();
			transVec = new FractionVector[maxOpe][4];
			this.isActive = new int[maxOpe];
			for (int i = 0 ; i < maxOpe ; i++) {
				this.isActive[i] = 0;
			}
			
			break;
			
		default:
			PmodelRuntimeException ex = new PmodelRuntimeException();
			ex.message = "Illigal point group.";
			throw ex;

		}
	}
	
	/**
	 * The identity is parsed first, so its slot 0 is filled before the generators; all further
	 * operations come from expand.
	 */
	private void generate(int choice) throws PmodelException {
		String[] gene = generator.getGenerator(choice);
		
		parseOperation("x,y,z");
			
		for (int i = 0 ; i < gene.length ; i++) {
			parseOperation(gene[i]);
		}
		
		expand();
	}
	
	/**
	 * Passes over every pair of active operations repeat until a pass adds nothing, so products of
	 * new products are reached too. For a new product found through the table, the translation is
	 * t_i rotated by matrix j plus t_j, using slot 0 only. Returns true if at least one operation
	 * was added.
	 */
	private boolean expand() {
		boolean isExpanded = false;
		
		int maxOpe = pointGroupOperation.getNg0();
		
		boolean flag = true;
		while (flag) {
			flag = false;
			for (int i = 0 ; i < maxOpe ; i++) {
				for (int j = 0 ; j < maxOpe ; j++) {
					if (isActive[i] == 0 || isActive[j] == 0) {
						continue;
					}
					
					int ixj = pointGroupOperation.table[i][j];
					if (!isActive(ixj)) {
						flag = true;
						isExpanded = true;
						isActive[ixj] = 1;
						transVec[ixj][0] = (this.transVec[i][0].rotate(pointGroupOperation.opMat[j])).add((this.transVec[j][0]));
					}
				}
			}
		}
		return isExpanded;
	}
	
	/**
	 * Drops surrounding quotes, then reads three comma-separated components, each giving one
	 * translation element and one matrix row. Example "-y,x-y,z+1/2": -y sums to 2, giving row
	 * (0,-1,0); x-y sums to 1+2=3, giving row (1,-1,0); z+1/2 sums to 4, giving row (0,0,1) and
	 * translation (0,0,1/2).
	 */
	private void parseOperation(String str) throws PmodelException {
		
		int[][] opMat_ = new int[3][3];
		FractionVector transVec_ = new FractionVector();
		String[] regex = {
				"'(.*)'",
				"((-)?\\d/\\d)", 
				"((\\+|-)?[xyzXYZ])"
		};
	    Pattern p1 = Pattern.compile(regex[0]);
	    // Numerator and denominator match one digit each, with an optional minus.
	    Pattern p2 = Pattern.compile(regex[1]);
	    Pattern p3 = Pattern.compile(regex[2]);
	    
	    Matcher m1 = p1.matcher(str);
	    
	    for (int i = 0 ; i < 3 ; i++) {
	    	for (int j = 0 ; j < 3 ; j++) {
	    		opMat_[i][j] = 0;
	    	}
	    }
	    
	    String temp = "";
	    if (m1.find()) {
			temp = m1.group(1);
		}
	    else {
	    	temp = str;
	    }
	    
	    StringTokenizer st = new StringTokenizer(temp, ",");
	    String strXYZ;
	    
	    for (int j = 0 ; j < 3 ; j++) {
	    	
	    	// StringTokenizer throws NoSuchElementException when fewer than three components are
	    	// present.
	    	strXYZ = st.nextToken();
	    	
	    	Matcher m2 = p2.matcher(strXYZ);
	    	if (m2.find()) {
	    		StringTokenizer st2 = new StringTokenizer(m2.group(1), "/");
	    		String strNume = st2.nextToken();
	    		String strDeno = st2.nextToken();
	    		int nume =  Integer.parseInt(strNume);
	    		int deno =  Integer.parseInt(strDeno);
	    		transVec_.element[j] = new Fraction(nume, deno);
	    	}
	    	else {
	    		// A component without a fraction gets a zero translation.
	    		transVec_.element[j] = new Fraction(0, 1);
	    	}
	    	
	    	// x, y and z carry distinct weights so the signed sum identifies the matrix row
	    	Matcher m3 = p3.matcher(strXYZ);
	    	int flag = 0;
	    	int delta = 9999;
	    	
	    	while (m3.find()) {
	    		boolean isMinus = false;
	    		String rotStr = m3.group(1);
	    		switch (rotStr.charAt(0)) {
	    		case '-':
	    			isMinus = true;
	    			break;
	    		default:
	    		}
	    		
	    		switch (rotStr.charAt(rotStr.length()-1)) {
	    		case 'x':
	    		case 'X':
	    			delta = 1;
	    			break;
	    		case 'y':
	    		case 'Y':
	    			delta = -2;
	    			break;
	    		case 'z':
	    		case 'Z':
	    			delta = 4;
	    			break;
	    		default:
	    			PmodelException ex = new PmodelException();
	    			ex.message = "ERROR : Invalid Operator(s).";
	    			throw ex;
	    		}
	    		
	    		if (isMinus) {
	    			flag -= delta;
	    		}
	    		else {
	    			flag += delta;
	    		}
	    	}
	    	
	    	// Any sum not listed here, such as x+z giving 5, throws.
	    	switch (flag) {
	    	case -4:
	    		opMat_[j][2] = -1;
	    		break;
	    	case -3:
	    		opMat_[j][0] = -1;
	    		opMat_[j][1] = +1;
	    		break;
	    	case -2:
	    		opMat_[j][1] = +1;
	    		break;
	    	case -1:
	    		opMat_[j][0] = -1;
	    		break;
	    	case +1:
	    		opMat_[j][0] = +1;
	    		break;
	    	case +2:
	    		opMat_[j][1] = -1;
	    		break;
	    	case +3:
	    		opMat_[j][0] = +1;
	    		opMat_[j][1] = -1;
	    		break;
	    	case +4:
	    		opMat_[j][2] = +1;
	    		break;
	    		
	    	default:
	    		throw new PmodelException();
	    		
	    	}
	    }
	    
	    // search which operation matched
		int num = -1;
		// The first operation whose matrix equals the parsed one in all nine entries is taken; no
		// match throws below.
		loop : for (int k = 0 ; k < pointGroupOperation.getNg0() ; k++) {
			for (int i = 0 ; i < 3 ; i++) {
				for (int j = 0 ; j < 3 ; j++) {
					if (pointGroupOperation.opMat[k][i][j] != opMat_[i][j]) {
						continue loop;
					}
				}
			}
			num = k;
			break;
		}
		
		if (num == -1) {
			PmodelException ex = new PmodelException();
			ex.message = "ERROR : Invalid Operator(s).";
			throw ex;
		}
		
		// A second string with the same rotation stores its translation in that operation's next
		// slot.
		this.transVec[num][this.isActive[num]] = transVec_;
		isActive[num]++;
	}
	
	boolean isActive(int i) {
		if (this.isActive[i] == 0) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Centering vectors are added to the slot 0 translation and written from slot 1 on, so slot 0
	 * stays the base. For example, an F lattice turns a count of 1 into 4. PRIMITIVE adds nothing.
	 */
	private void addPrimitiveTranslation() throws PmodelException {
		for (int j = 0 ; j < pointGroupOperation.getNg0() ; j++) {
			if (isActive(j)) {
				switch (latticeType) {
				case TRIGONAL:
					for (int i = 0 ; i < vecTrigo.length ; i++) {
						transVec[j][i+1] = (transVec[j][0]).add(vecTrigo[i]);
						isActive[j]++;
					}
					
					break;
				case PRIMITIVE:
					break;
					
				case FACE:
					for (int i = 0 ; i < vecFace.length ; i++) {
						transVec[j][i+1] = (transVec[j][0]).add(vecFace[i]);
						isActive[j]++;
					}
					break;
					
				case BODY:
					transVec[j][1] = (transVec[j][0]).add(vecBody[0]);
					isActive[j]++;
					break;
					
				case BASE_C:
					transVec[j][1] = (transVec[j][0]).add(vecBaseC[0]);
					isActive[j]++;
					break;
					
				case BASE_B:
					transVec[j][1] = (transVec[j][0]).add(vecBaseB[0]);
					isActive[j]++;
					break;
					
				case BASE_A:
					transVec[j][1] = (transVec[j][0]).add(vecBaseA[0]);
					isActive[j]++;
					break;
					
				default:
					PmodelException ex = new PmodelException();
					ex.message = "Error: Illegal lattice type.";
					throw ex;
				}
				
			}
		}
	}
	
	/**
	 * Oh groups accept P, F, I, A, B or C as the first letter, and D6h groups accept P or R; any
	 * other letter throws.
	 */
	private void setLatticeType(String HM) throws PmodelException {
		switch (pointGroupOperation.pointGroup) {
		case Oh:
			switch (HM.charAt(0)) {
			case 'P':
				latticeType = LatticeType.PRIMITIVE;
				break;
			case 'F':
				latticeType = LatticeType.FACE;
				break;
			case 'I':
				latticeType = LatticeType.BODY;
				break;
			case 'A':
				latticeType = LatticeType.BASE_A;
				break;
			case 'B':
				latticeType = LatticeType.BASE_B;
				break;
			case 'C':
				latticeType = LatticeType.BASE_C;
				break;
			default:
				PmodelException ex = new PmodelException();
				ex.message = "Error.";
				throw ex;
			}
			break;
			
		case D6h:
			switch (HM.charAt(0)) {
			case 'P':
				latticeType = LatticeType.PRIMITIVE;
				break;
			case 'R':
				latticeType = LatticeType.TRIGONAL;
				break;
			default:
				PmodelException ex = new PmodelException();
				ex.message = "The first character of H-M symbol is " + HM.charAt(0);
				throw ex;
			}
			break;
			
		default:
			throw new PmodelRuntimeException();
		}
		
	}
}
