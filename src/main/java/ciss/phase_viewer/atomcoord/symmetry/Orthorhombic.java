/*
 * Recognises the four orthorhombic lattices. isThisForMe requires all angles to be 90 and the
 * three edges to differ. tryToCreateBravaisLattice tests the vectors for the primitive,
 * base-centred, body-centred and face-centred patterns in that order. On a match it returns a new
 * instance whose edges are recovered from the components, and otherwise it returns null.
 * getPrimitiveLatticeVector turns those edges back into vectors according to latticeSystem, which
 * must not be null.
 */
package ciss.phase_viewer.atomcoord.symmetry;

import org.apache.log4j.Logger;

public class Orthorhombic extends BravaisLattice {

	private Logger logger= Logger.getLogger(Orthorhombic.class.getName());
	
	@Override
	public String getName() {
		return this.latticeSystem + " orthorhombic";
	}

	@Override
	public double[][] getPrimitiveLatticeVector() {
		
		double[][] ret = null;
		
		// In a base-centred cell the first two vectors reach the centre of the ab face, so a=4,
		// b=6 gives (2,-3,0) and (2,3,0).
		if(this.latticeSystem.equals("basecentered")){
			ret = new double[][]{
					{0.5*a,-0.5*b, 0},
					{0.5*a, 0.5*b, 0},
					{0,     0    , c},
			};
		}else if(this.latticeSystem.equals("bodycentered")){
			// Body-centred vectors reach the cell centre; a=2, b=4, c=6 gives (-1,2,3).
			ret = new double[][]{
					{-0.5*a, 0.5*b, 0.5*c},
					{ 0.5*a,-0.5*b, 0.5*c},
					{ 0.5*a, 0.5*b,-0.5*c},
			};
		}else if(this.latticeSystem.equals("facecentered")){
			ret = new double[][]{
					{ 0    , 0.5*b, 0.5*c},	
					{ 0.5*a,     0, 0.5*c},
					{ 0.5*a, 0.5*b, 0},
			};
		}else{
			// Any other latticeSystem, including "primitive", gives the conventional axis-aligned
			// edges.
			ret = new double[][]{
					{a, 0, 0},	
					{0, b, 0},
					{0, 0, c},
			};
		}

		return ret;
	}

	@Override
	protected boolean isThisForMe(double a, double b, double c,
			double alpha, double beta, double gamma) {
		boolean checkAngle=false;
		if( this.epsilonEquals(alpha, 90) && 
		    this.epsilonEquals(beta,  90) && 
		    this.epsilonEquals(gamma, 90) ){
			checkAngle= true;
		}
		
		boolean checkLength=false;
		// Any pair of equal edges rejects the cell, so a cube never matches here.
		if(!this.epsilonEquals(a, b) && 
		   !this.epsilonEquals(a, c) &&
		   !this.epsilonEquals(b, c)){
			checkLength=true;
		}
		return (checkAngle && checkLength);
	}

	@Override
	public String[] getLatticeSystemCandidate() {
		return new String[]{"primitive", "facecentered", "bodycentered", "basecentered"};
	}

	@Override
	protected BravaisLattice tryToCreateBravaisLattice(double[] avec,
			double[] bvec, double[] cvec) {

		// To be primitive
		boolean pb1= !this.epsilonEquals(avec[0], bvec[1]) && !this.epsilonEquals(avec[0], cvec[2]) && !this.epsilonEquals(bvec[1], cvec[2]);
		// In a primitive cell each vector lies on its own axis with every off-diagonal part zero,
		// and the diagonal lengths differ pairwise.
		boolean pb2= this.epsilonEquals(avec[1], 0)&&this.epsilonEquals(avec[2], 0)&&this.epsilonEquals(bvec[0], 0)&&this.epsilonEquals(bvec[2], 0)&&this.epsilonEquals(cvec[0], 0)&&this.epsilonEquals(cvec[1], 0);
		if (pb1 && pb2) {
			Orthorhombic ortho= new Orthorhombic();
			// The edges are the diagonal components taken as they are, sign included.
			ortho.a=avec[0];
			ortho.b=bvec[1];
			ortho.c=cvec[2];
			ortho.gamma=90;
			ortho.beta =90;
			ortho.alpha=90;
			ortho.latticeSystem="primitive";
			return ortho;
		}
		
		// To be base centered
		boolean bb1= this.epsilonEquals(avec[0], bvec[0]) && !this.epsilonEquals(avec[0], -avec[1]) && this.epsilonEquals(avec[2], 0)&&this.epsilonEquals(bvec[2], 0)&& this.epsilonEquals(avec[1], -bvec[1]);
		// The base-centred test expects avec and bvec to share x, have opposite y and no z, with
		// cvec on z. For (2,-3,0), (2,3,0), (0,0,5) it gives a=4, b=2*bvec[1]=6 and c=5.
		boolean bb2= this.epsilonEquals(cvec[0], 0)&&this.epsilonEquals(cvec[1], 0)&& !this.epsilonEquals(cvec[2], 0);

		if (bb1 && bb2) {
			Orthorhombic ortho= new Orthorhombic();
			ortho.a=2.0*avec[0];
			ortho.b=2.0*bvec[1];
			ortho.c=cvec[2];
			ortho.gamma=90;
			ortho.beta =90;
			ortho.alpha=90;
			ortho.latticeSystem="basecentered";
			return ortho;
		}
		
		
		// To be body centered
		boolean bob1= this.epsilonEquals(-avec[0], bvec[0]) && this.epsilonEquals(-avec[0], cvec[0]);
		// In a body-centred cell each component has the same size in all three vectors, with its
		// sign flipped on the diagonal, and bob4 requires the three sizes to differ. Edges are
		// twice the absolute values, so (-1,2,3), (1,-2,3), (1,2,-3) give a=2, b=4, c=6.
		boolean bob2= this.epsilonEquals( avec[1],-bvec[1]) && this.epsilonEquals( avec[1], cvec[1]);
		boolean bob3= this.epsilonEquals( avec[2], bvec[2]) && this.epsilonEquals( bvec[2],-cvec[2]);
		boolean bob4= !this.epsilonEquals(-avec[0], avec[1])&&!this.epsilonEquals(-avec[0], avec[2])&&!this.epsilonEquals(avec[1], avec[2]);
		if (bob1 && bob2 && bob3 && bob4) {
			Orthorhombic ortho= new Orthorhombic();
			ortho.a=Math.abs(avec[0])*2.0;
			ortho.b=Math.abs(avec[1])*2.0;
			ortho.c=Math.abs(avec[2])*2.0;
			ortho.alpha=90;
			ortho.beta =90;
			ortho.gamma=90;
			ortho.latticeSystem="bodycentered";
			return ortho;
		}

		// Face centered
		boolean fb1= this.epsilonEquals(avec[0], 0)&& this.epsilonEquals(bvec[1], 0)&& this.epsilonEquals(cvec[2], 0);
		// A face-centred cell has a zero diagonal, and each half-edge appears in the two vectors
		// that share it. (0,2,3), (1,0,3), (1,2,0) give a=2*bvec[0]=2, b=4, c=6.
		boolean fb2= this.epsilonEquals(bvec[0], cvec[0])&& this.epsilonEquals(avec[1], cvec[1])&& this.epsilonEquals(avec[2], bvec[2]);
		boolean fb3= !this.epsilonEquals(avec[1], avec[2]) && !this.epsilonEquals(bvec[0], bvec[2]);
		if (fb1 && fb2 && fb3) {
			Orthorhombic ortho= new Orthorhombic();
			ortho.a=2*bvec[0];
			ortho.b=2*avec[1];
			ortho.c=2*bvec[2];
			ortho.gamma=90;
			ortho.beta =90;
			ortho.alpha=90;
			ortho.latticeSystem="facecentered";
			return ortho;
		}
		
		// null means no orthorhombic pattern fits these vectors.
		return null;
	}

	@Override
	public String getCrystalSystem() {
		return "orthorhombic";
	}

}
