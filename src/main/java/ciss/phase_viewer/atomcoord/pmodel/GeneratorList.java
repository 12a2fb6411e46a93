package ciss.phase_viewer.atomcoord.pmodel;

/**
 * 空間群の情報を提供するクラス.シングルトンとして実装する
 */
final class GeneratorList {
    /**
     * Built eagerly when the class is initialised, so the whole table is filled exactly once,
     * before any static method can read it, and without extra locking.
     */
    private static final GeneratorList instance = new GeneratorList();

    /**
     * テスト用
     * @param args 引数
     */
    public static void main(String[] args) {
        // Reading instance here forces class initialisation, so the whole table is built before
        // the lookups below run.
        GeneratorList g = GeneratorList.instance;
        // Index 1 is the first real entry; passing 0 would print null.
        Generator gene = GeneratorList.getGenerator(1);
        System.out.println(gene);
        // Groups 1, 227 and 7 hold one, two and three inner arrays respectively, so these three
        // calls cover each size of entry.
        System.out.println(getNumOfChoice(1));
        System.out.println(getNumOfChoice(227));
        System.out.println(getNumOfChoice(7));
    }

    /**
     * Written only in the constructor; the lookup methods read it directly.
     */
    private Generator[] list;

    /**
     * Private, so instance stays the only table and all lookups go through the static methods.
     */
    private GeneratorList() {
        // 231 slots so that the index equals the space group number: slot 0 is the dummy and slots
        // 1 to 230 hold the groups. Shifting an entry by one would hand every caller the
        // neighbouring group without any error.
        list = new Generator[231];
        // データ突っ込むだけのコード
        // インデックス番号は空間群番号と一致させること
        list[0] = null;// ダミー
        // P1 has a single inner array with no operations, meaning the identity alone. The outer
        // array holds alternative generator sets and each inner array is one complete set, written
        // as coordinate triplets with fractional translations such as 1/2+y.
        list[1] = new Generator("P1", new String[][]{{}});// OK
        // "-x,-y,-z" is inversion through the origin. In the centrosymmetric entries it, or an
        // inversion combined with a translation, is the last operation of a set.
        list[2] = new Generator("P-1", new String[][]{{"-x,-y,-z"}});// OK
        list[3] = new Generator("P2", new String[][]{{"-x,y,-z"}});// OK
        // The screw adds 1/2 to y each time. Applied twice it maps y to y+1, the same point one
        // cell over, so it is a 2-fold operation modulo the lattice.
        list[4] = new Generator("P2_1", new String[][]{{"-x,1/2+y,-z"}});// OK
        // C2 uses exactly the same operation string as P2. No entry spells out centering
        // translations, so only the leading letter of the name tells C, I, F, A and R lattices
        // apart from P.
        list[5] = new Generator("C2", new String[][]{{"-x,y,-z"}});// OK
        list[6] = new Generator("Pm", new String[][]{{"x,-y,z"}});// OK
        // choice of generator for No.7
        list[7] = new Generator("Pc", new String[][]{{"x,-y,1/2+z"}, {"1/2+x,-y,1/2+z"}, {"1/2+x,-y,z"}});// OK
        list[8] = new Generator("Cm", new String[][]{{"x,-y,z"}});// OK
        list[9] = new Generator("Cc", new String[][]{{"x,-y,1/2+z"}});// OK
        // Only the 2-fold and the inversion are listed; the mirror follows as their product:
        // (x,y,z) to (-x,y,-z), then inverted to (x,-y,z).
        list[10] = new Generator("P2/m", new String[][]{{"-x,y,-z", "-x,-y,-z"}});// OK
        list[11] = new Generator("P2_1/m", new String[][]{{"-x,1/2+y,-z", "-x,-y,-z"}});// OK
        list[12] = new Generator("C2/m", new String[][]{{"-x,y,-z", "-x,-y,-z"}});// OK
        list[13] = new Generator("P2/c", new String[][]{{"-x,y,1/2-z", "-x,-y,-z"}});// OK
        list[14] = new Generator("P2_1/c", new String[][]{{"-x,1/2+y,1/2-z", "-x,-y,-z"}});// OK

        // choice for No. 15
        list[15] = new Generator("C2/c", new String[][]{{"-x,y,1/2-z", "-x,-y,-z"}});
        // first choice is [["-x,y,1/2-z", "-x,-y,-z"]] 原点は1/4有るけど別にいらんよね．
        // second choice is [["-x,-y,-z", "-x,y,1/4+z"]]

        list[16] = new Generator("P222", new String[][]{{"-x,-y,z", "-x,y,-z"}});// OK
        list[17] = new Generator("P222_1", new String[][]{{"-x,-y,1/2+z", "-x,y,1/2-z"}});// OK
        list[18] = new Generator("P2_12_12", new String[][]{{"-x,-y,z", "1/2-x,1/2+y,-z"}});// OK

        // choice for No. 19
        list[19] = new Generator("P2_12_12_1", new String[][]{{"1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z"}});
        // first choise is [["1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z"]]
        // second choise is [["-x,-y,1/2+z", "1/2-x,1/2+y,-z"]]

        list[20] = new Generator("C222_1", new String[][]{{"-x,-y,1/2+z", "-x,y,1/2-z"}});// OK
        list[21] = new Generator("C222", new String[][]{{"-x,-y,z", "-x,y,-z"}});// OK
        list[22] = new Generator("F222", new String[][]{{"-x,-y,z", "-x,y,-z"}});// OK
        list[23] = new Generator("I222", new String[][]{{"-x,-y,z", "-x,y,-z"}});// OK
        list[24] = new Generator("I2_12_12_1", new String[][]{{"1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z"}});// OK
        list[25] = new Generator("Pmm2", new String[][]{{"-x,-y,z", "x,-y,z"}});// OK
        list[26] = new Generator("Pmc2_1", new String[][]{{"-x,-y,1/2+z", "x,-y,1/2+z"}});// OK
        list[27] = new Generator("Pcc2", new String[][]{{"-x,-y,z", "x,-y,1/2+z"}});// OK
        list[28] = new Generator("Pma2", new String[][]{{"-x,-y,z", "1/2+x,-y,z"}});// OK
        list[29] = new Generator("Pca2_1", new String[][]{{"-x,-y,1/2+z", "1/2+x,-y,z"}});// OK
        list[30] = new Generator("Pnc2", new String[][]{{"-x,-y,z", "x,1/2-y,1/2+z"}});// OK
        list[31] = new Generator("Pmn2_1", new String[][]{{"1/2-x,-y,1/2+z", "1/2+x,-y,1/2+z"}});// OK
        list[32] = new Generator("Pba2", new String[][]{{"-x,-y,z", "1/2+x,1/2-y,z"}});// OK
        list[33] = new Generator("Pna2_1", new String[][]{{"-x,-y,1/2+z", "1/2+x,1/2-y,z"}});// OK
        list[34] = new Generator("Pnn2", new String[][]{{"-x,-y,z", "1/2+x,1/2-y,1/2+z"}});// OK
        list[35] = new Generator("Cmm2", new String[][]{{"-x,-y,z", "x,-y,z"}});// OK
        list[36] = new Generator("Cmc2_1", new String[][]{{"-x,-y,1/2+z", "x,-y,1/2+z"}});// OK
        list[37] = new Generator("Ccc2", new String[][]{{"-x,-y,z", "x,-y,1/2+z"}});// OK
        list[38] = new Generator("Amm2", new String[][]{{"-x,-y,z", "x,-y,z"}});// OK
        list[39] = new Generator("Aem2", new String[][]{{"-x,-y,z", "x,1/2-y,z"}});// OK
        list[40] = new Generator("Ama2", new String[][]{{"-x,-y,z", "1/2+x,-y,z"}});// OK
        list[41] = new Generator("Aea2", new String[][]{{"-x,-y,z", "1/2+x,1/2-y,z"}});// OK
        list[42] = new Generator("Fmm2", new String[][]{{"-x,-y,z", "x,-y,z"}});// OK
        // The d glide carries 1/4 shifts. Applied twice, (x,y,z) goes to (x+1/2,y,z+1/2), which is
        // one of the F centering translations rather than a whole cell.
        list[43] = new Generator("Fdd2", new String[][]{{"-x,-y,z", "1/4+x,1/4-y,1/4+z"}});// OK
        list[44] = new Generator("Imm2", new String[][]{{"-x,-y,z", "x,-y,z"}});// OK
        list[45] = new Generator("Iba2", new String[][]{{"-x,-y,z", "1/2+x,1/2-y,z"}});// OK
        list[46] = new Generator("Ima2", new String[][]{{"-x,-y,z", "1/2+x,-y,z"}});// OK
        // Two 2-folds and the inversion are enough. The third 2-fold is the product of the first
        // two: (-x,-y,z) followed by (-x,y,-z) gives (x,-y,-z), so it is not listed.
        list[47] = new Generator("Pmmm", new String[][]{{"-x,-y,z", "-x,y,-z", "-x,-y,-z"}});// OK

        // choice for No. 48
        list[48] = new Generator("Pnnn",
                new String[][]{{"-x,-y,z", "-x,y,-z", "1/2-x,1/2-y,1/2-z"}, {"1/2-x,1/2-y,z", "1/2-x,y,1/2-z", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "-x,y,-z", "1/2-x,1/2-y,1/2-z"], ["1/2-x,1/2-y,z", "1/2-x,y,1/2-z", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "-x,y,-z", "1/4-x,1/4-y,1/4-z"], ["1/4-x,1/4-y,z", "1/4-x,y,1/4-z", "-x,-y,-z"]]

        // choice for No. 49
        list[49] = new Generator("Pccm", new String[][]{{"-x,-y,z", "-x,y,1/2-z", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "-x,y,1/2-z", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "-x,y,-z", "1/4-x,1/4-y,-z"]]

        // choice for No. 50
        list[50] = new Generator("Pban",
                new String[][]{{"-x,-y,z", "-x,y,-z", "1/2-x,1/2-y,-z"}, {"1/2-x,1/2-y,z", "1/2-x,y,-z", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "-x,y,-z", "1/2-x,1/2-y,-z"], ["1/2-x,1/2-y,z", "1/2-x,y,-z", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "-x,y,-z", "1/4-x,1/4-y,z"], ["1/4-x,1/4-y,z", "1/4-x,y,-z", "-x,-y,-z"]]

        list[51] = new Generator("Pmma", new String[][]{{"1/2-x,-y,z", "-x,y,-z", "-x,-y,-z"}});// OK

        // choice for No. 52
        list[52] = new Generator("Pnna", new String[][]{{"1/2-x,-y,z", "1/2-x,1/2+y,1/2-z", "-x,-y,-z"}});
        // first choise is [["1/2-x,-y,z", "1/2-x,1/2+y,1/2-z", "-x,-y,-z"]]
        // second choise is [["1/2-x,-y,z", "-x,y,-z", "-x,-y,-z"]]

        // choice for No. 53
        list[53] = new Generator("Pmna", new String[][]{{"1/2-x,-y,1/2+z", "1/2-x,y,1/2-z", "-x,-y,-z"}});
        // first choise is [["1/2-x,-y,1/2+z", "1/2-x,y,1/2-z", "-x,-y,-z"]]
        // second choise is [["1/2-x,-y,z", "-x,y,1/2-z", "-x,-y,-z"]]

        list[54] = new Generator("Pcca", new String[][]{{"1/2-x,-y,z", "-x,y,1/2-z", "-x,-y,-z"}});// OK
        list[55] = new Generator("Pbam", new String[][]{{"-x,-y,z", "1/2-x,1/2+y,-z", "-x,-y,-z"}});// OK
        list[56] = new Generator("Pccn", new String[][]{{"1/2-x,1/2-y,z", "-x,1/2+y,1/2-z", "-x,-y,-z"}});// OK
        list[57] = new Generator("Pbcm", new String[][]{{"-x,-y,1/2+z", "-x,1/2+y,1/2-z", "-x,-y,-z"}});// OK
        list[58] = new Generator("Pnnm", new String[][]{{"-x,-y,z", "1/2-x,1/2+y,1/2-z", "-x,-y,-z"}});// OK

        // choce for No. 59
        list[59] = new Generator("Pmmn", new String[][]{{"-x,-y,z", "1/2-x,1/2+y,-z", "1/2-x,1/2-y,-z"},
                {"1/2-x,1/2-y,z", "-x,1/2+y,-z", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "1/2-x,1/2+y,-z", "1/2-x,1/2-y,-z"], ["1/2-x,1/2-y,z", "-x,1/2+y,-z", "-x,-y,-z"]]
        // second choise is [["1/4-x,1/4-y,z", "1/4-x,1/4+y,-z", "-x,-y,-z"], ["-x,-y,z", "1/4-x,1/4+y,z", "1/4-x,1/4-y,-z"]]

        // choice for No.60
        list[60] = new Generator("Pbcn", new String[][]{{"1/2-x,1/2-y,1/2+z", "-x,y,1/2-z", "-x,-y,-z"}});
        // first choise is [["1/2-x,1/2-y,1/2+z", "-x,y,1/2-z", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "1/2+x,1/2-y,1/4+z", "1/2-x,1/2+y,1/4-z"]]

        list[61] = new Generator("Pbca", new String[][]{{"1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z", "-x,-y,-z"}});
        // OK
        list[62] = new Generator("Pnma", new String[][]{{"1/2-x,-y,1/2+z", "-x,1/2+y,-z", "-x,-y,-z"}});
        // OK
        list[63] = new Generator("Cmcm", new String[][]{{"-x,-y,1/2+z", "-x,y,1/2-z", "-x,-y,-z"}});
        // OK
        list[64] = new Generator("Cmce", new String[][]{{"-x,1/2-y,1/2+z", "-x,1/2+y,1/2-z", "-x,-y,-z"}});
        // OK
        list[65] = new Generator("Cmmm", new String[][]{{"-x,-y,z", "-x,y,-z", "-x,-y,-z"}});
        // OK
        list[66] = new Generator("Cccm", new String[][]{{"-x,-y,z", "-x,y,1/2-z", "-x,-y,-z"}});
        // OK
        list[67] = new Generator("Cmme", new String[][]{{"-x,1/2-y,z", "-x,1/2+y,-z", "-x,-y,-z"}});
        // OK

        // choice for No. 68
        list[68] = new Generator("Ccce", new String[][]{{"1/2-x,1/2-y,z", "-x,y,-z", "-x,1/2-y,1/2-z"},
                {"1/2-x,-y,z", "-x,y,1/2-z", "-x,-y,-z"}});
        // first choise is [["1/2-x,1/2-y,z", "-x,y,-z", "-x,1/2-y,1/2-z"], ["1/2-x,-y,z", "-x,y,1/2-z", "-x,-y,-z"]]
        // second choise is [["1/4-x,1/4-y,z", "-x,1/4+y,-z", "1/4-x,-y,1/4-z"], ["-x,-y,z", "-x,1/4+y,1/4-z", "1/4-x,1/4-y,-z"]]

        list[69] = new Generator("Fmmm", new String[][]{{"-x,-y,z", "-x,y,-z", "-x,-y,-z"}});// OK

        // choice for No. 70
        list[70] = new Generator("Fddd", new String[][]{{"-x,-y,z", "-x,y,-z", "1/4-x,1/4-y,1/4-z"},
                {"3/4-x,3/4-y,z", "3/4-x,y,3/4-z", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "-x,y,-z", "1/4-x,1/4-y,1/4-z"], ["3/4-x,3/4-y,z", "3/4-x,y,3/4-z", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "-x,y,-z", "1/8-x,1/8-y,1/8-z"], ["7/8-x,7/8-y,z", "7/8-x,y,7/8-z", "-x,-y,-z"]]

        list[71] = new Generator("Immm", new String[][]{{"-x,-y,z", "-x,y,-z", "-x,-y,-z"}});// OK
        list[72] = new Generator("Ibam", new String[][]{{"-x,-y,z", "1/2-x,1/2+y,-z", "-x,-y,-z"}});// OK
        list[73] = new Generator("Ibca", new String[][]{{"1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z", "-x,-y,-z"}});
        // OK
        list[74] = new Generator("Imma", new String[][]{{"-x,1/2-y,z", "-x,1/2+y,-z", "-x,-y,-z"}});// OK
        // "-y,x,z" is the 4-fold rotation about z. The tetragonal entries below build on it,
        // adding z shifts for screw axes.
        list[75] = new Generator("P4", new String[][]{{"-y,x,z"}});// OK
        // The 1/4, 1/2 and 3/4 shifts on this and the next two lines are all that separate 4_1,
        // 4_2 and 4_3. Applying -y,x,1/4+z four times gives (x,y,z) to (-y,x,z+1/4) to
        // (-x,-y,z+1/2) to (y,-x,z+3/4) to (x,y,z+1), the identity one cell up.
        list[76] = new Generator("P4_1", new String[][]{{"-y,x,1/4+z"}});// OK
        list[77] = new Generator("P4_2", new String[][]{{"-y,x,1/2+z"}});// OK
        list[78] = new Generator("P4_3", new String[][]{{"-y,x,3/4+z"}});// OK
        list[79] = new Generator("I4", new String[][]{{"-y,x,z"}});// OK
        list[80] = new Generator("I4_1", new String[][]{{"-y,1/2+x,1/4+z"}});// OK
        // "y,-x,-z" is the -4 rotoinversion. Applied twice it gives (-x,-y,z), a plain 2-fold, and
        // four times it returns x,y,z.
        list[81] = new Generator("P-4", new String[][]{{"y,-x,-z"}});// OK
        list[82] = new Generator("I-4", new String[][]{{"y,-x,-z"}});// OK
        list[83] = new Generator("P4/m", new String[][]{{"-y,x,z", "-x,-y,-z"}});// OK
        list[84] = new Generator("P4_2/m", new String[][]{{"-y,x,1/2+z", "-x,-y,-z"}});// OK

        // choice for No. 85
        list[85] = new Generator("P4/n", new String[][]{{"1/2-y,1/2+x,z", "1/2-x,1/2-y,-z"},
                {"1/2-y,x,z", "-x,-y,-z"}});
        // first choise is [["1/2-y,1/2+x,z", "1/2-x,1/2-y,-z"], ["1/2-y,x,z", "-x,-y,-z"]]
        // second choise is [["1/4-x,1/4-y,1/4+z", "1/4-x-y,1/4+x,1/4+z"], ["1/4-y,1/4+x,1/4+z", "1/4-x,1/4-y,-1/4+z"]]

        // choice for No. 86
        list[86] = new Generator("P4_2/n", new String[][]{{"1/2-y,1/2+x,1/2+z", "1/2-x,1/2-y,1/2-z"},
                {"-y,1/2+x,1/2+z", "-x,-y,-z"}});
        // first choise is [["1/2-y,1/2+x,1/2+z", "1/2-x,1/2-y,1/2-z"], ["-y,1/2+x,1/2+z", "-x,-y,-z"]]
        // second choise is [["y,x,1/4-z", "x,y,-z"], ["x,y,z", "-y,x,1/4+z"]]
        // [["y,x,1/4-z", "x,y,-z"]] is not included in PointGroup 4/m !

        list[87] = new Generator("I4/m", new String[][]{{"-y,x,z", "-x,-y,-z"}});// OK

        // choice for No. 88
        list[88] = new Generator("I4_1/a", new String[][]{{"-y,1/2+x,1/4+z", "-x,1/2-y,1/4-z"},
                {"3/4-y,1/4+x,1/4+z", "-x,-y,-z"}});
        // first choise is [["-y,1/2+x,1/4+z", "-x,1/2-y,1/4-z"], ["3/4-y,1/4+x,1/4+z", "-x,-y,-z"]]
        // second choise is [["-y,1/4+x,1/8+z", "-x,1/4-y,-1/8+z"], ["1/4-y,1/4+x,1/8+z", "-x,-y,-z"]]

        list[89] = new Generator("P422", new String[][]{{"-y,x,z", "-x,y,-z"}});// OK
        list[90] = new Generator("P42_12", new String[][]{{"1/2-y,1/2+x,z", "1/2-x,1/2+y,-z"}});// OK
        list[91] = new Generator("P4_122", new String[][]{{"-y,x,1/4+z", "-x,y,-z"}});// OK

        // choice for No. 92
        list[92] = new Generator("P4_12_12", new String[][]{{"1/2-y,1/2+x,1/4+z", "1/2-x,1/2+y,1/4-z"}});
        // first choise is [["1/2-y,1/2+x,1/4+z", "1/2-x,1/2+y,1/4-z"]]
        // second choise is [["y,x,-1/4+z", "x,y,-z"]]

        list[93] = new Generator("P4_222", new String[][]{{"-y,x,1/2+z", "-x,y,-z"}});// OK
        list[94] = new Generator("P4_22_12", new String[][]{{"1/2-y,1/2+x,1/2+z", "1/2-x,1/2+y,1/2-z"}});
        // OK
        list[95] = new Generator("P4_322", new String[][]{{"-y,x,3/4+z", "-x,y,-z"}});// OK

        // choice for No. 96
        list[96] = new Generator("P4_32_12", new String[][]{{"1/2-y,1/2+x,3/4+z", "1/2-x,1/2+y,3/4-z"}});
        // first choise is [["1/2-y,1/2+x,3/4+z", "1/2-x,1/2+y,3/4-z"]]
        // second choise is [["y,x,1/4-z", "x,y,-z"]]

        list[97] = new Generator("I422", new String[][]{{"-y,x,z", "-x,y,-z"}});// OK
        list[98] = new Generator("I4_122", new String[][]{{"-y,1/2+x,1/4+z", "1/2-x,y,3/4-z"}});// OK
        list[99] = new Generator("P4mm", new String[][]{{"-y,x,z", "x,-y,z"}});// OK
        list[100] = new Generator("P4bm", new String[][]{{"-y,x,z", "1/2+x,1/2-y,z"}});// OK
        list[101] = new Generator("P4_2cm", new String[][]{{"-y,x,1/2+z", "x,-y,1/2+z"}});// OK
        list[102] = new Generator("P4_2nm", new String[][]{{"1/2-y,1/2+x,1/2+z", "1/2+x,1/2-y,1/2+z"}});// OK

        // choice for No. 103
        list[103] = new Generator("P4cc", new String[][]{{"-y,x,z", "x,-y,1/2+z"}});
        // first choise is [["-y,x,z", "x,-y,1/2+z"]]
        // second choise is [["y,x,1/2-z", "x,y,1/2-z"]]

        // choice for No. 104
        list[104] = new Generator("P4nc", new String[][]{{"-y,x,z", "1/2+x,1/2-y,1/2+z"}});
        // first choise is [["-y,x,z", "1/2+x,1/2-y,1/2+z"]]
        // second choise is [["y,x,1/2-z", "1/2-x,-y,1/2+z"]]

        list[105] = new Generator("P4_2mc", new String[][]{{"-y,x,1/2+z", "x,-y,z"}});// OK

        // choice for No. 106
        list[106] = new Generator("P4_2bc", new String[][]{{"-y,x,1/2+z", "1/2+x,1/2-y,z"}});
        // first choise is [["-y,x,1/2+z", "1/2+x,1/2-y,z"]]
        // second choise is [["y,x,-z", "-x,-y,1/2-z"]]

        list[107] = new Generator("I4mm", new String[][]{{"-y,x,z", "x,-y,z"}});// OK

        // choice for No. 108
        list[108] = new Generator("I4cm", new String[][]{{"-y,x,z", "x,-y,1/2+z"}});
        // first choise is [["-y,x,z", "x,-y,1/2+z"]]
        // second choise is [["y,x,1/2-z", "-x,y,1/2-z"]]

        list[109] = new Generator("I4_1md", new String[][]{{"-y,1/2+x,1/4+z", "x,-y,z"}});// OK

        // choice for No. 110
        list[110] = new Generator("I4_1cd", new String[][]{{"-y,1/2+x,1/4+z", "x,-y,1/2+z"}});
        // first choise is [["-y,1/2+x,1/4+z", "x,-y,1/2+z"]]
        // second choise is [["y,x,-1/4-z", "-x,y,-z"]]

        list[111] = new Generator("P-42m", new String[][]{{"y,-x,-z", "-x,y,-z"}});// OK

        // choice for No. 112
        list[112] = new Generator("P-42c", new String[][]{{"y,-x,-z", "-x,y,1/2-z"}});
        // first choise is [["y,-x,-z", "-x,y,1/2-z"]]
        // second choise is [["y,-x,-z", "x,y,1/2-z"]]

        list[113] = new Generator("P-42_1m", new String[][]{{"y,-x,-z", "1/2-x,1/2+y,-z"}});// OK

        // choice for No. 114
        list[114] = new Generator("P-42_1c", new String[][]{{"y,-x,-z", "1/2-x,1/2+y,1/2-z"}});
        // first choise is [["y,-x,-z", "1/2-x,1/2+y,1/2-z"]]
        // second choise is [["y,-x,1/2-z", "x,y,-z"]]

        list[115] = new Generator("P-4m2", new String[][]{{"y,-x,-z", "x,-y,z"}});// OK
        list[116] = new Generator("P-4c2", new String[][]{{"y,-x,-z", "x,-y,1/2+z"}});// OK
        list[117] = new Generator("P-4b2", new String[][]{{"y,-x,-z", "1/2+x,1/2-y,z"}});// OK

        // choice for No. 118
        list[118] = new Generator("P-4n2", new String[][]{{"y,-x,-z", "1/2+x,1/2-y,1/2+z"}});
        // first choise is [["y,-x,-z", "1/2+x,1/2-y,1/2+z"]]
        // second choise is [["-y,-x,1/2-z", "-x,y,1/2-z"]]

        list[119] = new Generator("I-4m2", new String[][]{{"y,-x,-z", "x,-y,z"}});// OK
        list[120] = new Generator("I-4c2", new String[][]{{"y,-x,-z", "x,-y,1/2+z"}});// OK
        list[121] = new Generator("I-42m", new String[][]{{"y,-x,-z", "-x,y,-z"}});// OK

        // choice for No. 122
        list[122] = new Generator("I-42d", new String[][]{{"y,-x,-z", "1/2-x,y,3/4-z"}});
        // first choise is [["y,-x,-z", "1/2-x,y,3/4-z"]]
        // second choise is [["y,-x,1/4-z", "-x,y,1/2-z"]]

        list[123] = new Generator("P4/mmm", new String[][]{{"-y,x,z", "-x,y,-z", "-x,-y,-z"}});// OK
        list[124] = new Generator("P4/mcc", new String[][]{{"-y,x,z", "-x,y,1/2-z", "-x,-y,-z"}});// OK

        // choice for No. 125
        list[125] = new Generator("P4/nbm", new String[][]{{"-y,x,z", "-x,y,-z", "1/2-x,1/2-y,-z"},
                {"1/2-y,x,z", "1/2-x,y,-z", "-x,-y,-z"}});
        // first choise is [["-y,x,z", "-x,y,-z", "1/2-x,1/2-y,-z"], ["1/2-y,x,z", "1/2-x,y,-z", "-x,-y,-z"]]
        // second choise is [["-y,x,1/4+z", "-x,y,-z", "1/2-x,1/2-y,1/4-z"], ["1/2-y,x,1/4+z", "1/2-x,y,-z", "-x,-y,-z"]]

        // choice for No. 126
        list[126] = new Generator("P4/nnc", new String[][]{{"-y,x,z", "-x,y,-z", "1/2-x,1/2-y,1/2-z"},
                {"1/2-y,x,z", "1/2-x,y,1/2-z", "-x,-y,-z"}});
        // first choise is [["-y,x,z", "-x,y,-z", "1/2-x,1/2-y,1/2-z"], ["1/2-y,x,z", "1/2-x,y,1/2-z", "-x,-y,-z"]]
        // second choise is [["-y,x,z", "-x,y,-z", "1/2-x,1/2-y,z"], ["1/2-y,x,z", "1/2-x,y,-z", "-x,-y,-z"]]

        list[127] = new Generator("P4/mbm", new String[][]{{"-y,x,z", "1/2-x,1/2+y,-z", "-x,-y,-z"}});
        // OK

        // choice for No. 128
        list[128] = new Generator("P4/mnc", new String[][]{{"-y,x,z", "1/2-x,1/2+y,1/2-z", "-x,-y,-z"}});
        // first choise is [["-y,x,z", "1/2-x,1/2+y,1/2-z", "-x,-y,-z"]]
        // second choise is [["-y,x,z", "1/2+x,1/2-y,-z", "-x,-y,-z"]]

        // choice for No. 129
        list[129] = new Generator("P4/nmm", new String[][]{{"1/2-y,1/2+x,z", "1/2-x,1/2+y,-z", "1/2-x,1/2-y,-z"},
                {"1/2-y,x,z", "-x,1/2+y,-z", "-x,-y,-z"}});
        // first choise is [["1/2-y,1/2+x,z", "1/2-x,1/2+y,-z", "1/2-x,1/2-y,-z"], ["1/2-y,x,z", "-x,1/2+y,-z", "-x,-y,-z"]]
        // second choise is [["1/2-y,1/2+x,z", "1/2-x,1/2+y,-z", "-x,-y,-z"], ["1/2-y,x,z", "1/2-x,1/2-y,-z", "-x,-y,-z"]]

        // choice for No. 130
        list[130] = new Generator("P4/ncc", new String[][]{{"-x,-y,z", "1/2-y,1/2+x,z", "1/2-x,1/2+y,1/2-z",
                "1/2-x,1/2-y,-z"}, {"1/2-x,1/2-y,z", "1/2-y,x,z", "-x,1/2+y,1/2-z", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "1/2-y,1/2+x,z", "1/2-x,1/2+y,1/2-z", "1/2-x,1/2-y,-z"], ["1/2-x,1/2-y,z", "1/2-y,x,z", "-x,1/2+y,1/2-z", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "1/2-y,1/2+x,z", "1/2-x,1/2+y,-z", "1/2-x,1/2-y,1/2-z"], ["1/2-x,1/2-y,z", "1/2-y,x,z", "-x,1/2+y,-z", "-x,-y,-z"]]

        list[131] = new Generator("P4_2/mmc", new String[][]{{"-x,-y,z", "-y,x,1/2+z", "-x,y,-z", "-x,-y,-z"}});

        // choice for No. 132
        list[132] = new Generator("P4_2/mcm", new String[][]{{"-x,-y,z", "-y,x,1/2+z", "-x,y,1/2-z", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "-y,x,1/2+z", "-x,y,1/2-z", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "-y,x,1/2+z", "-x,y,-z", "-x,-y,-z"]]

        // choice for No. 133
        list[133] = new Generator("P4_2/nbc", new String[][]{{"-x,-y,z", "1/2-y,1/2+x,1/2+z", "-x,y,1/2-z",
                "1/2-x,1/2-y,1/2-z"}, {"1/2-x,1/2-y,z", "1/2-y,x,1/2+z", "1/2-x,y,-z", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "1/2-y,1/2+x,1/2+z", "-x,y,1/2-z", "1/2-x,1/2-y,1/2-z"], ["1/2-x,1/2-y,z", "1/2-y,x,1/2+z", "1/2-x,y,-z", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "1/2-y,1/2+x,1/2+z", "1/2-x,y,1/2+z", "1/2+x,1/2-y,-z"], ["1/2-x,1/2-y,z", "1/2-y,x,1/2+z", "-x,1/2+y,1/2-z", "1/2+x,-y,-z"]]

        // choice for No. 134
        list[134] = new Generator("P4_2/nnm", new String[][]{{"-x,-y,z", "1/2-y,1/2+x,1/2+z", "-x,y,-z",
                "1/2-x,1/2-y,1/2-z"}, {"1/2-x,1/2-y,z", "1/2-y,x,1/2+z", "1/2-x,y,1/2-z", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "1/2-y,1/2+x,1/2+z", "-x,y,-z", "1/2-x,1/2-y,1/2-z"], ["1/2-x,1/2-y,z", "1/2-y,x,1/2+z", "1/2-x,y,1/2-z", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "1/2-y,1/2+x,1/2+z", "1/2-x,y,1/2+z", "1/2+x,1/2-y,-z"], ["-x,-y,z", "1/2-y,1/2+x,1/2-z", "-x,y,1/2+z", "1/2+x,1/2-y,1/2-z"]]

        list[135] = new Generator("P4_2/mbc", new String[][]{{"-x,-y,z", "-y,x,1/2+z", "1/2-x,1/2+y,-z",
                "-x,-y,-z"}});// OK

        // choice for No. 136
        list[136] = new Generator("P4_2/mnm", new String[][]{{"-x,-y,z", "1/2-y,1/2+x,1/2+z", "1/2-x,1/2+y,1/2-z",
                "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "1/2-y,1/2+x,1/2+z", "1/2-x,1/2+y,1/2-z", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "1/2-y,1/2+x,1/2-z", "1/2-x,1/2+y,z", "-x,-y,-z"]]

        // choice for No. 137
        list[137] = new Generator("P4_2/nmc", new String[][]{{"-x,-y,z", "1/2-y,1/2+x,1/2+z", "1/2-x,1/2+y,1/2-z",
                "1/2-x,1/2-y,1/2-z"}, {"1/2-x,1/2-y,z", "1/2-y,x,1/2+z", "-x,1/2+y,-z", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "1/2-y,1/2+x,1/2+z", "1/2-x,1/2+y,1/2-z", "1/2-x,1/2-y,1/2-z"], ["1/2-x,1/2-y,z", "1/2-y,x,1/2+z", "-x,1/2+y,-z", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "1/2-y,1/2+x,1/2+z", "-x,1/2+y,1/2-z", "1/2-x,1/2-y,-z"], ["-x,-y,z", "1/2-y,1/2+x,-z", "1/2-x,1/2+y,1/2-z", "-x,-y,1/2-z"]]

        // choice for No. 138
        list[138] = new Generator("P4_2/ncm", new String[][]{{"-x,-y,z", "1/2-y,1/2+x,1/2+z", "1/2-x,1/2+y,-z",
                "1/2-x,1/2-y,1/2-z"}, {"1/2-x,1/2-y,z", "1/2-y,x,1/2+z", "-x,1/2+y,1/2-z", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "1/2-y,1/2+x,1/2+z", "1/2-x,1/2+y,-z", "1/2-x,1/2-y,1/2-z"], ["1/2-x,1/2-y,z", "1/2-y,x,1/2+z", "-x,1/2+y,1/2-z", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "1/2-y,1/2+x,1/2+z", "-x,1/2+y,1/2-z", "1/2-x,1/2-y,-z"], ["-x,-y,z", "1/2-y,1/2+x,-z", "1/2-x,1/2+y,1/2-z", "-x,-y,1/2-z"]]

        list[139] = new Generator("I4/mmm", new String[][]{{"-x,-y,z", "-y,x,z", "-x,y,-z", "-x,-y,-z"}});
        // OK
        list[140] = new Generator("I4/mcm", new String[][]{{"-x,-y,z", "-y,x,z", "-x,y,1/2-z", "-x,-y,-z"}});
        // OK

        // choice for No. 141
        list[141] = new Generator("I4_1/amd", new String[][]{
                {"1/2-x,1/2-y,1/2+z", "-y,1/2+x,1/4+z", "1/2-x,y,3/4-z", "-x,1/2-y,1/4-z"},
                {"1/2-x,-y,1/2+z", "1/4-y,3/4+x,1/4+z", "1/2-x,y,1/2-z", "-x,-y,-z"}});
        // first choise is [["1/2-x,1/2-y,1/2+z", "-y,1/2+x,1/4+z", "1/2-x,y,3/4-z", "-x,1/2-y,1/4-z"], ["1/2-x,-y,1/2+z", "1/4-y,3/4+x,1/4+z", "1/2-x,y,1/2-z", "-x,-y,-z"]]
        // second choise is [["1/2-x,1/2-y,1/2+z", "-y,1/2+x,1/4+z", "1/2+x,1/2-y,3/4-z", "1/2-x,1/2+y,z"], ["1/2-x,1/2-y,1/2+z", "-y,1/2+x,1/4+z", "-x,-y,1/2-z", "1/2+y,1/2+x,1/4-z"]]

        // choice for No. 142
        list[142] = new Generator("I4_1/acd", new String[][]{{"1/2-x,1/2-y,1/2+z", "-y,1/2+x,1/4+z",
                "1/2-x,y,1/4-z", "-x,1/2-y,1/4-z"}, {"1/2-x,-y,1/2+z", "1/4-y,3/4+x,1/4+z",
                "1/2-x,y,-z", "-x,-y,-z"}});
        // first choise is [["1/2-x,1/2-y,1/2+z", "-y,1/2+x,1/4+z", "1/2-x,y,1/4-z", "-x,1/2-y,1/4-z"], ["1/2-x,-y,1/2+z", "1/4-y,3/4+x,1/4+z", "1/2-x,y,-z", "-x,-y,-z"]]
        // second choise is [["1/2-x,1/2-y,1/2+z", "-y,1/2+x,1/4+z", "1/2-x,y,-1/4-z", "-x,1/2-y,-1/4-z"], ["1/2-x,-y,1/2+z", "1/4-y,3/4+x,1/4+z", "1/2-x,y,1/2-z", "-x,-y,-z"]]

        list[143] = new Generator("P3", new String[][]{{"-y,x-y,z"}});// OK
        // -y,x-y,z is the 3-fold rotation in hexagonal axes. Applied three times, (x,y) goes to
        // (-y,x-y), then (y-x,-x), then back to (x,y). The z shift of 1/3 here makes it a 3_1
        // screw, and 2/3 on the next line gives 3_2.
        list[144] = new Generator("P3_1", new String[][]{{"-y,x-y,1/3+z"}});// OK
        list[145] = new Generator("P3_2", new String[][]{{"-y,x-y,2/3+z"}});// OK
        // R3 repeats P3's operation in hexagonal axes; as with C2 and P2, the lattice type is
        // carried only by the name.
        list[146] = new Generator("R3", new String[][]{{"-y,x-y,z"}});// OK
        list[147] = new Generator("P-3", new String[][]{{"-y,x-y,z", "-x,-y,-z"}});// OK
        list[148] = new Generator("R-3", new String[][]{{"-y,x-y,z", "-x,-y,-z"}});// OK
        // P312 and P321 differ only in the second generator: "-y,-x,-z" here and "y,x,-z" on the
        // next line put the 2-fold axes along different directions.
        list[149] = new Generator("P312", new String[][]{{"-y,x-y,z", "-y,-x,-z"}});// OK
        list[150] = new Generator("P321", new String[][]{{"-y,x-y,z", "y,x,-z"}});// OK
        list[151] = new Generator("P3_112", new String[][]{{"-y,x-y,1/3+z", "-y,-x,2/3-z"}});// OK
        list[152] = new Generator("P3_121", new String[][]{{"-y,x-y,1/3+z", "y,x,-z"}});// OK
        list[153] = new Generator("P3_212", new String[][]{{"-y,x-y,2/3+z", "-y,-x,1/3-z"}});// OK
        list[154] = new Generator("P3_221", new String[][]{{"-y,x-y,2/3+z", "y,x,-z"}});// OK
        list[155] = new Generator("R32", new String[][]{{"-y,x-y,z", "y,x,-z"}});// OK
        // "-y,-x,z" and "y,x,z" on the next line are mirrors in different orientations, and that
        // is all that distinguishes P3m1 from P31m. The same pairing recurs in P3c1 and P31c.
        list[156] = new Generator("P3m1", new String[][]{{"-y,x-y,z", "-y,-x,z"}});// OK
        list[157] = new Generator("P31m", new String[][]{{"-y,x-y,z", "y,x,z"}});// OK
        list[158] = new Generator("P3c1", new String[][]{{"-y,x-y,z", "-y,-x,1/2+z"}});// OK
        list[159] = new Generator("P31c", new String[][]{{"-y,x-y,z", "y,x,1/2+z"}});// OK
        list[160] = new Generator("R3m", new String[][]{{"-y,x-y,z", "-y,-x,z"}});// OK
        list[161] = new Generator("R3c", new String[][]{{"-y,x-y,z", "-y,-x,1/2+z"}});// OK
        list[162] = new Generator("P-31m", new String[][]{{"-y,x-y,z", "-y,-x,-z", "-x,-y,-z"}});// OK
        list[163] = new Generator("P-31c", new String[][]{{"-y,x-y,z", "-y,-x,1/2-z", "-x,-y,-z"}});// OK
        list[164] = new Generator("P-3m1", new String[][]{{"-y,x-y,z", "y,x,-z", "-x,-y,-z"}});// OK
        list[165] = new Generator("P-3c1", new String[][]{{"-y,x-y,z", "y,x,1/2-z", "-x,-y,-z"}});// OK
        list[166] = new Generator("R-3m", new String[][]{{"-y,x-y,z", "y,x,-z", "-x,-y,-z"}});// OK
        list[167] = new Generator("R-3c", new String[][]{{"-y,x-y,z", "y,x,1/2-z", "-x,-y,-z"}});// OK
        // A 3-fold combined with the 2-fold "-x,-y,z" yields the 6-fold, so no 6-fold operation is
        // written out in any hexagonal entry.
        list[168] = new Generator("P6", new String[][]{{"-y,x-y,z", "-x,-y,z"}});// OK
        // The 6-fold screw is built from a 3-fold screw and a 2-fold screw. 1/3 with 1/2 gives
        // 6_1, and 2/3 with 1/2 on the next line gives 6_5.
        list[169] = new Generator("P6_1", new String[][]{{"-y,x-y,1/3+z", "-x,-y,1/2+z"}});// OK
        list[170] = new Generator("P6_5", new String[][]{{"-y,x-y,2/3+z", "-x,-y,1/2+z"}});// OK
        // P6_2 takes the 3-fold with 2/3 and P6_4 takes it with 1/3, the reverse of what the
        // subscripts of P6_1 and P6_5 suggest. The square of a 6_2 screw is a 3-fold with a 2/3
        // shift, so copying the pattern from the lines above would swap these two groups.
        list[171] = new Generator("P6_2", new String[][]{{"-y,x-y,2/3+z", "-x,-y,z"}});// OK
        list[172] = new Generator("P6_4", new String[][]{{"-y,x-y,1/3+z", "-x,-y,z"}});// OK
        list[173] = new Generator("P6_3", new String[][]{{"-y,x-y,z", "-x,-y,1/2+z"}});// OK
        // "x,y,-z" is the mirror perpendicular to z; together with the 3-fold it produces the -6
        // operations of P-6.
        list[174] = new Generator("P-6", new String[][]{{"-y,x-y,z", "x,y,-z"}});// OK
        list[175] = new Generator("P6/m", new String[][]{{"-y,x-y,z", "-x,-y,z", "-x,-y,-z"}});// OK
        list[176] = new Generator("P6_3/m", new String[][]{{"-y,x-y,z", "-x,-y,1/2+z", "-x,-y,-z"}});// OK
        list[177] = new Generator("P622", new String[][]{{"-y,x-y,z", "-x,-y,z", "y,x,-z"}});// OK
        list[178] = new Generator("P6_122", new String[][]{{"-y,x-y,1/3+z", "-x,-y,1/2+z", "y,x,1/3-z"}});// OK
        list[179] = new Generator("P6_522", new String[][]{{"-y,x-y,2/3+z", "-x,-y,1/2+z", "y,x,2/3-z"}});// OK
        list[180] = new Generator("P6_222", new String[][]{{"-y,x-y,2/3+z", "-x,-y,z", "y,x,2/3-z"}});// OK
        list[181] = new Generator("P6_422", new String[][]{{"-y,x-y,1/3+z", "-x,-y,z", "y,x,1/3-z"}});// OK
        list[182] = new Generator("P6_322", new String[][]{{"-y,x-y,z", "-x,-y,1/2+z", "y,x,-z"}});// OK
        list[183] = new Generator("P6mm", new String[][]{{"-y,x-y,z", "-x,-y,z", "-y,-x,z"}});// OK
        list[184] = new Generator("P6cc", new String[][]{{"-y,x-y,z", "-x,-y,z", "-y,-x,1/2+z"}});// OK
        list[185] = new Generator("P6_3cm", new String[][]{{"-y,x-y,z", "-x,-y,1/2+z", "-y,-x,1/2+z"}});// OK
        list[186] = new Generator("P6_3mc", new String[][]{{"-y,x-y,z", "-x,-y,1/2+z", "-y,-x,z"}});// OK
        list[187] = new Generator("P-6m2", new String[][]{{"-y,x-y,z", "x,y,-z", "-y,-x,z"}});// OK
        list[188] = new Generator("P-6c2", new String[][]{{"-y,x-y,z", "x,y,1/2-z", "-y,-x,1/2+z"}});// OK
        list[189] = new Generator("P-62m", new String[][]{{"-y,x-y,z", "x,y,-z", "y,x,-z"}});// OK
        list[190] = new Generator("P-62c", new String[][]{{"-y,x-y,z", "x,y,1/2-z", "y,x,-z"}});// OK
        list[191] = new Generator("P6/mmm", new String[][]{{"-y,x-y,z", "-x,-y,z", "y,x,-z", "-x,-y,-z"}});// OK
        list[192] = new Generator("P6/mcc", new String[][]{{"-y,x-y,z", "-x,-y,z", "y,x,1/2-z", "-x,-y,-z"}});// OK
        list[193] = new Generator("P6_3/mcm", new String[][]{{"-y,x-y,z", "-x,-y,1/2+z", "y,x,1/2-z", "-x,-y,-z"}});// OK
        list[194] = new Generator("P6_3/mmc", new String[][]{{"-y,x-y,z", "-x,-y,1/2+z", "y,x,-z", "-x,-y,-z"}});// OK
        // "z,x,y" cycles the three axes, the 3-fold along the body diagonal that every cubic entry
        // shares. Three applications return x,y,z.
        list[195] = new Generator("P23", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y"}});// OK
        // The trailing comma after "z,x,y" is legal in a Java array initializer and adds no
        // element, so F23 still has three operations, like P23 and I23.
        list[196] = new Generator("F23", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y",}});// OK
        list[197] = new Generator("I23", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y"}});// OK
        list[198] = new Generator("P2_13", new String[][]{{"1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z", "z,x,y"}});// OK
        list[199] = new Generator("I2_13", new String[][]{{"1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z", "z,x,y"}});// OK
        list[200] = new Generator("Pm-3", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "-x,-y,-z"}});// OK

        // choice for No. 201
        list[201] = new Generator("Pn-3", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "1/2-x,1/2-y,1/2-z"},
                {"1/2-x,1/2-y,z", "1/2-x,y,1/2-z", "z,x,y", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "-x,y,-z", "z,x,y", "1/2-x,1/2-y,1/2-z"], ["1/2-x,1/2-y,z", "1/2-x,y,1/2-z", "z,x,y", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "-x,y,-z", "z,x,y", "1/4-x,1/4-y,1/4-z"], ["1/4-x,1/4-y,z", "1/4-x,y,1/4-z", "z,x,y", "-x,-y,-z"]]

        list[202] = new Generator("Fm-3", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "-x,-y,-z"}});
        // OK

        // choice for No. 203
        list[203] = new Generator("Fd-3", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "1/4-x,1/4-y,1/4-z"},
                {"3/4-x,3/4-y,z", "3/4-x,y,3/4-z", "z,x,y", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "-x,y,-z", "z,x,y", "1/4-x,1/4-y,1/4-z"], ["3/4-x,3/4-y,z", "3/4-x,y,3/4-z", "z,x,y", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "-x,y,-z", "z,x,y", "-1/8-x,-1/8-y,-1/8-z"], ["1/8-x,1/8-y,z", "1/8-x,y,1/8-z", "z,x,y", "-x,-y,-z"]]

        list[204] = new Generator("Im-3", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "-x,-y,-z"}});
        // OK
        list[205] = new Generator("Pa-3", new String[][]{{"1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z", "z,x,y", "-x,-y,-z"}});
        // OK

        list[206] = new Generator("Ia-3", new String[][]{{"1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z", "z,x,y", "-x,-y,-z"}});
        // OK

        list[207] = new Generator("P432", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "y,x,-z"}});
        // OK
        list[208] = new Generator("P4_232", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y",
                "1/2+y,1/2+x,1/2-z"}});// OK

        // choice for No. 209
        list[209] = new Generator("F432", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "y,x,-z"}});
        // first choise is [["-x,-y,z", "-x,y,-z", "z,x,y", "y,x,-z"]]
        // second choise is [["-x,-y,z", "-x,y,-z", "z,x,y", "1/2+y,1/2+x,1/2-z"]]

        // choice for No. 210
        list[210] = new Generator("F4_132", new String[][]{{"-x,1/2-y,1/2+z", "1/2-x,1/2+y,-z", "z,x,y",
                "3/4+y,1/4+x,3/4-z"}});
        // first choise is [["-x,1/2-y,1/2+z", "1/2-x,1/2+y,-z", "z,x,y", "3/4+y,1/4+x,3/4-z"]]
        // second choise is [["1/2-x,1/2-y,1/2+z", "1/2-x,1/2+y,-z", "z,x,y", "1/4+y,1/4+x,3/4-z"]]

        list[211] = new Generator("I432", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "y,x,-z"}});
        // OK

        // choice for No. 212
        list[212] = new Generator("P4_332", new String[][]{{"1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z", "z,x,y",
                "1/4+y,3/4+x,3/4-z"}});
        // first choise is [["1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z", "z,x,y", "1/4+y,3/4+x,3/4-z"]]
        // second choise is [["-x,-y,1/2+z", "1/2-x,1/2+y,1/2-z", "z,x,y", "1/4+y,3/4+x,3/4-z"]]

        // choice for No. 213
        list[213] = new Generator("P4_132", new String[][]{{"1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z", "z,x,y",
                "3/4+y,1/4+x,1/4-z"}});
        // first choise is [["1/2-x,-y,z", "-x,1/2+y,1/2-z", "z,x,y", "3/4+y,1/4+x,1/4-z"]]
        // second choise is [["1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z", "z,x,y", "3/4+y,1/4+x,1/4-z"]]

        list[214] = new Generator("I4_132", new String[][]{{"1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z", "z,x,y",
                "3/4+y,1/4+x,1/4-z"}});
        // OK
        list[215] = new Generator("P-43m", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "y,x,z"}});
        // OK
        list[216] = new Generator("F-43m", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "y,x,z"}});
        // OK
        list[217] = new Generator("I-43m", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "y,x,z"}});
        // OK

        // choice for No. 218
        list[218] = new Generator("P-43n", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "1/2+y,1/2+x,1/2+z"}});
        // first choise is [["-x,-y,z", "-x,y,-z", "z,x,y", "1/2+y,1/2+x,1/2+z"]]
        // second choise is [["-y,-x,z", "-y,x,-z", "z,-y,x", "-x,-z,-y"]]

        list[219] = new Generator("F-43c", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "1/2+y,1/2+x,1/2+z"}});
        // OK
        list[220] = new Generator("I-43d", new String[][]{{"1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z", "z,x,y",
                "1/4+y,1/4+x,1/4+z"}});// OK
        // Five operations per set is the most any entry holds; Fd-3m and Fd-3c below reach the
        // same count in both of their sets.
        list[221] = new Generator("Pm-3m", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "y,x,-z", "-x,-y,-z"}});
        // OK

        // choice for No. 222
        list[222] = new Generator("Pn-3n", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "y,x,-z",
                "1/2-x,1/2-y,1/2-z"}, {"1/2-x,1/2-y,z", "1/2-x,y,1/2-z", "z,x,y", "y,x,1/2-z", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "-x,y,-z", "z,x,y", "y,x,-z", "1/2-x,1/2-y,1/2-z"], ["1/2-x,1/2-y,z", "1/2-x,y,1/2-z", "z,x,y", "y,x,1/2-z", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "-x,y,-z", "z,x,y", "y,x,-z", "1/4-x,-y,1/4-z"], ["1/4-x,-y,1/4-z", "1/4-x,y,1/4-z", "z,x,y", "y,x,1/4-z", "-x,-y,-z"]]

        // choice for No. 223
        list[223] = new Generator("Pm-3n", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "1/2+y,1/2+x,1/2-z",
                "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "-x,y,-z", "z,x,y", "1/2+y,1/2+x,1/2-z", "-x,-y,-z"]]
        // second choise is [["-y,-x,z", "-y,x,-z", "z,-y,x", "-x,-z,-y", "-x,-y,-z"]]

        // choice for No.224
        list[224] = new Generator("Pn-3m", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "1/2+y,1/2+x,1/2-z",
                "1/2-x,1/2-y,1/2-z"}, {"1/2-x,1/2-y,z", "1/2-x,y,1/2-z", "z,x,y", "1/2+y,1/2+x,-z", "-x,-y,-z"}});
        // first choise is [["-x,-y,z", "-x,y,-z", "z,x,y", "1/2+y,1/2+x,1/2-z", "1/2-x,1/2-y,1/2-z"], ["1/2-x,1/2-y,z", "1/2-x,y,1/2-z", "z,x,y", "1/2+y,1/2+x,-z", "-x,-y,-z"]]
        // second choise is [["-x,-y,z", "-x,y,-z", "z,x,y", "1/2+y,1/2+x,1/2-z", "1/4-x,1/4-y,1/4-z"], ["1/4-x,1/4-y,z", "1/4-x,y,1/4-z", "z,x,y", "1/4+y,1/4+x,-z", "-x,-y,-z"]]

        list[225] = new Generator("Fm-3m", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "y,x,-z", "-x,-y,-z"}});
        // OK
        list[226] = new Generator("Fm-3c", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "1/2+y,1/2+x,1/2-z",
                "-x,-y,-z"}});// OK

        // choice for No. 227
        list[227] = new Generator("Fd-3m", new String[][]{{"-x,1/2-y,1/2+z", "1/2-x,1/2+y,-z", "z,x,y",
                "3/4+y,1/4+x,3/4-z", "1/4-x,1/4-y,1/4-z"}, {"3/4-x,1/4-y,1/2+z", "1/4-x,1/2+y,3/4-z", "z,x,y",
                "3/4+y,1/4+x,1/2-z", "-x,-y,-z"}});
        // first choise is [["-x,1/2-y,1/2+z", "1/2-x,1/2+y,-z", "z,x,y", "3/4+y,1/4+x,3/4-z", "1/4-x,1/4-y,1/4-z"], ["3/4-x,1/4-y,1/2+z", "1/4-x,1/2+y,3/4-z", "z,x,y", "3/4+y,1/4+x,1/2-z", "-x,-y,-z"]]
        // second choise is [["-x,3/4-y,3/4+z", "3/4-x,1/4+y,-z", "z,x,y", "1/4+y,3/4+x,1/4-z", "-x,-y,-z"], ["3/4-x,3/4-y,1/4+z", "-x,1/4+y,1/4-z", "z,x,y", "1/4+y,3/4+x,-z", "1/8-x,3/8-y,3/8-z"]]

        // choice for No. 228
        list[228] = new Generator("Fd-3c", new String[][]{{"-x,1/2-y,1/2+z", "1/2-x,1/2+y,-z", "z,x,y",
                "3/4+y,1/4+x,3/4-z", "3/4-x,3/4-y,3/4-z"}, {"1/4-x,3/4-y,1/2+z", "3/4-x,1/2+y,1/4-z", "z,x,y",
                "3/4+y,1/4+x,-z", "-x,-y,-z"}});
        // first choise is [["-x,1/2-y,1/2+z", "1/2-x,1/2+y,-z", "z,x,y", "3/4+y,1/4+x,3/4-z", "3/4-x,3/4-y,3/4-z"], ["1/4-x,3/4-y,1/2+z", "3/4-x,1/2+y,1/4-z", "z,x,y", "3/4+y,1/4+x,-z", "-x,-y,-z"]]
        // second choise is [["-x,1/4-y,1/4+z", "1/4-x,3/4+y,-z", "z,x,y", "3/4+y,1/4+x,1/4-z", "-x,-y,-z"], ["1/4-x,1/4-y,3/4+z", "-x,3/4+y,3/4-z", "z,x,y", "3/4+y,1/4+x,-z", "-1/8-x,-5/8-y,-3/8-z"]]

        list[229] = new Generator("Im-3m", new String[][]{{"-x,-y,z", "-x,y,-z", "z,x,y", "y,x,-z", "-x,-y,-z"}});
        // OK
        list[230] = new Generator("Ia-3d", new String[][]{{"1/2-x,-y,1/2+z", "-x,1/2+y,1/2-z", "z,x,y",
                "3/4+y,1/4+x,1/4-z", "-x,-y,-z"}});// OK
    }

    /**
     * 生成操作リストの操作をもつGeneratorクラスのインスタンスを返す．
     *
     * @param num 空間群のNo.（国際番号）
     * @return 生成操作リストの操作情報をもつGeneratorクラスのインスタンス
     */
    static Generator getGenerator(int num) {
        // No range check is made, so num must be 1 to 230 to get a real entry. 0 returns the null
        // placeholder, and a negative number or one above 230 throws
        // ArrayIndexOutOfBoundsException. The array element itself is returned, so every caller
        // gets the same shared object.
        return instance.list[num];
    }

    /**
     * GeneratorオブジェクトのNumOfChoiceの値を取得する．
     *
     * @param num 空間群のNo.（国際番号）
     * @return GeneratorオブジェクトのNumOfChoiceの値
     */
    static int getNumOfChoice(int num) {
        // Same range as getGenerator, but here 0 fails with NullPointerException because slot 0
        // holds null. Anything outside 0 to 230 throws ArrayIndexOutOfBoundsException before the
        // call is reached.
        return instance.list[num].getNumOfChoice();
    }
}
