/*
 * Builds a triangle mesh for the surface where a scalar grid crosses a given level, using a
 * marching-cubes scheme. create_isosurf walks the grid one z-slab at a time and read1plane walks
 * each slab cell by cell. For each cell, getpcode turns the eight corner tests into an 8-bit code,
 * and pattab maps that code to a polygon type from 0 to 14 plus a corner reordering. Crossing
 * points and gradient normals come from find_offset and interpolate and are kept in per-plane edge
 * caches so neighbouring cells reuse them. addPolygon then appends vertex and normal triples to
 * the caller's Vector objects. Grid sizes, caches, masks and the hanten flag live in instance
 * fields shared by all these methods during a call.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.abinitmp;

import ciss.phase_viewer.atomcoord.VolumetricData;

import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * マーチングキューブ法による等値面の生成
 */
public class MarchingCube {

  /**
   * Values for the ll argument of create_isosurf: LOG selects CrossPoint.get for crossing points
   * and normals, and any other value, LINEAR included, selects CrossPointLinear.get.
   */
  public static final int LOG = 0;
  public static final int LINEAR = 1;
  /* 各パターンの三角形を構成する辺番号（edge_cnvtの添字）　*/
  private static final byte PLYEDGES1[][] =
      {
      {
      1, 3, 6}};
  /**
   * Each row is one triangle given as three pattern edge numbers, which edge_cnvt turns into real
   * cube edges in addPolygon; a type's rows use the bits of its CROSSEDGE mask, e.g. type 1 uses
   * {1, 3, 6} and CROSSEDGE[1] is octal 0112, bits 1, 3 and 6.
   */
  private static final byte PLYEDGES2[][] =
      {
      {
      1, 2, 6}
      , {
      2, 6, 7}
      };
  private static final byte PLYEDGES3[][] =
      {
      {
      1, 3, 6}
      , {
      0, 2, 5}
      };
  private static final byte PLYEDGES4[][] =
      {
      {
      1, 3, 6}
      , {
      5, 8, 10}
      };
  private static final byte PLYEDGES5[][] =
      {
      {
      2, 6, 9}
      , {
      2, 3, 6}
      , {
      2, 9, 10}
      };
  private static final byte PLYEDGES6[][] =
      {
      {
      5, 8, 10}
      , {
      1, 2, 6}
      , {
      2, 6, 7}
      };
  private static final byte PLYEDGES7[][] =
      {
      {
      0, 1, 4}
      , {
      5, 8, 10}
      , {
      2, 3, 7}
      };
  private static final byte PLYEDGES8[][] =
      {
      {
      1, 9, 10}
      , {
      1, 2, 10}
      };
  private static final byte PLYEDGES9[][] =
      {
      {
      1, 4, 8}
      , {
      1, 3, 8}
      , {
      3, 8, 10}
      , {
      3, 7, 10}
      };
  private static final byte PLYEDGES10[][] =
      {
      {
      0, 4, 6}
      , {
      0, 3, 6}
      , {
      5, 8, 11}
      , {
      5, 7, 11}
      };
  private static final byte PLYEDGES11[][] =
      {
      {
      1, 3, 9}
      , {
      5, 8, 9}
      , {
      3, 5, 9}
      , {
      3, 5, 7}
      };
  private static final byte PLYEDGES12[][] =
      {
      {
      0, 1, 4}
      , {
      2, 6, 9}
      , {
      2, 9, 10}
      , {
      2, 3, 6}
      };
  private static final byte PLYEDGES13[][] =
      {
      {
      4, 8, 9}
      , {
      1, 3, 6}
      , {
      0, 2, 5}
      , {
      7, 10, 11}
      };
  private static final byte PLYEDGES14[][] =
      {
      {
      3, 4, 6}
      , {
      3, 4, 10}
      , {
      4, 8, 10}
      , {
      2, 3, 10}
      };
  //パターン数
  private static final int PATNO = 256;
  /**
   * Triangle counts per type, used by the switch in read1plane as the loop bound for addPolygon;
   * e.g. PLYEDGES9 gives 4 and PLYEDGES1 gives 1.
   */
  private static final int PlyNo1 = PLYEDGES1.length;
  private static final int PlyNo2 = PLYEDGES2.length;
  private static final int PlyNo3 = PLYEDGES3.length;
  private static final int PlyNo4 = PLYEDGES4.length;
  private static final int PlyNo5 = PLYEDGES5.length;
  private static final int PlyNo6 = PLYEDGES6.length;
  private static final int PlyNo7 = PLYEDGES7.length;
  private static final int PlyNo8 = PLYEDGES8.length;
  private static final int PlyNo9 = PLYEDGES9.length;
  private static final int PlyNo10 = PLYEDGES10.length;
  private static final int PlyNo11 = PLYEDGES11.length;
  private static final int PlyNo12 = PLYEDGES12.length;
  private static final int PlyNo13 = PLYEDGES13.length;
  private static final int PlyNo14 = PLYEDGES14.length;
  // パターンタイプごとの等値面が交差する辺のビットマスク
  private static final int[] CROSSEDGE = {
      0, 0112, 0306, 0157, 02552, 03114, 02746, 02677,
      03006, 02632, 04771, 01652, 03137, 07777, 02534};
  //ベースとなるQUBEの頂点から辺を持つためのテーブル
  private static final int[][] EDGETABLE = {
      {
      -1, 0, 1, -1, 4, -1, -1, -1}
      , {
      0, -1, -1, 2, -1, 5, -1, -1}
      , {
      1, -1, -1, 3, -1, -1, 6, -1}
      , {
      -1, 2, 3, -1, -1, -1, -1, 7}
      , {
      4, -1, -1, -1, -1, 8, 9, -1}
      , {
      -1, 5, -1, -1, 8, -1, -1, 10}
      , {
      -1, -1, 6, -1, 9, -1, -1, 11}
      , {
      -1, -1, -1, 7, -1, 10, 11, -1}
      };
  // エッジからそのつながる頂点を求めるテーブル
  private static final int[][] UEDGETABLE = {
      {
      0, 1}
      , {
      0, 2}
      , {
      1, 3}
      , {
      2, 3}
      , {
      0, 4}
      , {
      1, 5}
      , {
      2, 6}
      , {
      3, 7}
      , {
      4, 5}
      , {
      4, 6}
      , {
      5, 7}
      , {
      6, 7}
      };
  // パターンコードから、ポリゴンタイプ（上位ビット）と頂点の並べ替え（3ビットずつ）への対応表
  private static int[][] PAT0 = {
      {0, 16434824}};
  /**
   * Each pair is {corner code, entry}: the code has bit n set when corner n is at or above the
   * level, the entry's bits from 24 up hold the polygon type, and its low 24 bits hold eight 3-bit
   * fields, field n naming the real corner that plays pattern corner n.
   */
  private static int[][] PAT1 = {
      {4, 33212040}, {1, 30659609}, {2, 32451168}, {8, 29254338}, {16, 22671629},
      {32, 23400308}, {128, 21765605}, {64, 24958340}};
  private static int[][] PAT2 = {
      {12, 49989256}, {68, 41735556}, {192, 38542821}, {136, 46796521}, {5, 47436825},
      {10, 46031554}, {160, 43527115}, {80, 49650960}, {3, 40624684}, {34, 49228384}, {48, 35760958},
      {17, 39448845}};
  private static int[][] PAT3 = {
      {6, 66766472}, {9, 64214041}, {40, 63573737}, {130, 54740605}, {65, 58512772},
      {20, 53407910}, {96, 56954740}, {144, 55320037}, {18, 56226061}, {33, 57401900}, {132, 58891451},
      {72, 61902746}};
  private static int[][] PAT4 = {
      {36, 83543688}, {24, 80350953}, {129, 72097253}, {66, 75289988}};
  private static int[][] PAT5 = {
      {200, 100320904}, {140, 92067204}, {76, 88874469}, {196, 97128169}, {11, 86962342},
      {14, 90956332}, {13, 88295037}, {7, 84301047}, {138, 90509172}, {42, 87312342}, {162, 96363202},
      {168, 99560032}, {21, 84457903}, {81, 92445883}, {84, 97768473}, {69, 89780493}, {19, 85025631},
      {49, 93810771}, {50, 94877746}, {35, 86092606}, {208, 98384193}, {112, 93858763}, {176, 95457178},
      {224, 99982608}};
  private static int[][] PAT6 = {
      {44, 117098120}, {70, 108844420}, {193, 105651685}, {152, 113905385},
      {161, 110635979}, {38, 101802847}, {74, 105072253}, {133, 114545689}, {67, 110587987}, {88, 116759824},
      {56, 102869822}, {145, 111654962}, {28, 101078263}, {100, 109223099}, {194, 112234394}, {137, 104089558},
      {164, 107286388}, {37, 103739558}, {131, 107733548}, {82, 101235119}, {52, 115161409}, {25, 106557709},
      {98, 116337248}, {26, 113140418}};
  private static int[][] PAT7 = {
      {41, 133875336}, {146, 130682601}, {134, 129011610}, {104, 126000315},
      {148, 117855479}, {73, 120866774}, {97, 133114464}, {22, 125621636}};
  private static int[][] PAT8 = {
      {204, 150652552}, {15, 141287980}, {51, 136424254}, {240, 145788826},
      {170, 140840820}, {85, 140112141}};
  private static int[][] PAT9 = {
      {212, 167429768}, {232, 159176068}, {142, 155983333}, {77, 164237033},
      {113, 162566042}, {178, 154421206}, {43, 151409911}, {23, 159554747}};
  private static int[][] PAT10 = {
      {165, 184206984}, {90, 175953284}, {102, 179343258}, {195, 171198422},
      {153, 168187127}, {60, 176331963}};
  private static int[][] PAT11 = {
      {228, 200984200}, {202, 192730500}, {141, 189537765}, {92, 197791465},
      {114, 196120474}, {163, 187975638}, {27, 184964343}, {53, 193109179}, {46, 191172468}, {71, 185121199},
      {209, 194522059}, {184, 197026498}};
  private static int[][] PAT12 = {
      {201, 217761416}, {156, 209507716}, {108, 206314981}, {198, 214568681},
      {86, 215208985}, {101, 207221005}, {149, 201898415}, {89, 209886395}, {30, 208396844}, {45, 205735549},
      {135, 201741559}, {75, 204402854}, {169, 217000544}, {154, 207949684}, {106, 204752854}, {166, 213803714},
      {210, 215824705}, {120, 211299275}, {180, 212897690}, {225, 217423120}, {57, 211251283}, {54, 212318258},
      {99, 203533118}, {147, 202466143}};
  private static int[][] PAT13 = {
      {150, 234538632}, {105, 226284932}};
  /**
   * PAT0 to PAT14 hold 163 pairs in all, the number of 8-bit codes with at most four set bits, and
   * after its complement step getpcode only looks up codes with at most four set bits.
   */
  private static int[][] PAT14 = {
      {216, 251315848}, {172, 243062148}, {78, 239869413}, {197, 248123113},
      {58, 238307286}, {39, 235295991}, {83, 243440827}, {177, 246452122}, {139, 237957286}, {226, 250977552},
      {29, 235452847}, {116, 244853707}};
  //  ここから変数の定義
  //トレース済みの辺を表すビット
  private static final int XTRACED = (1 << 9) | (1 << 6) | (1 << 4) | (1 << 1);
  /**
   * XTRACED marks edges 1, 4, 6 and 9, the face a cell shares with the cell before it in x, and
   * YTRACED marks edges 0, 4, 5 and 8, the face shared with the cell before it in y; a set bit in
   * xtraced makes read1plane copy that edge's crossing from the cache instead of computing it.
   */
  private static final int YTRACED = (1 << 8) | (1 << 5) | (1 << 4) | (1 << 0);
  /**
   * ZTRACED marks edges 0 to 3, the bottom face a cell shares with the cell below it.
   */
  private static final int ZTRACED = (1 << 3) | (1 << 2) | (1 << 1) | (1 << 0);

  // 頂点の大きさと等値面の値に対応するパターンコードの計算
  private int BOUND(float x, float t) {
    // A corner equal to the level counts as 1, the same side as larger values; e.g. x = 0.5, t =
    // 0.5 gives 1.
    return (x >= t) ? 1 : 0;
  }

  // パターンコードの中から各頂点に対応する3ビットを取り出す
  private int EXTRACT(int x, int n) {
    // Field n occupies bits 3n to 3n+2, so for x = 0b110101 (53) n = 1 gives 6 and n = 0 gives 5.
    return (x >> (n * 3)) & 07;
  }

  // n番目のビットを取り出す
  private int EXTRACT1(int x, int n) {
    return (x >> n) & 1;
  }

  /**
   * Lookup from 8-bit corner code to packed entry (type and corner order), refilled by init_pattab
   * at the start of every create_isosurf call.
   */
  private int pattab[] = new int[PATNO];
  /**
   * Grid point counts along x, y and z; a grid of dim0 × dim1 × dim2 points has
   * (dim0-1)(dim1-1)(dim2-1) cells.
   */
  private int dim0, dim1, dim2; //ベースの数
  /**
   * dim01 = dim0*dim1 is the flat step between z planes and dim012 the total point count; point
   * (x, y, z) sits at data index z*dim01 + y*dim0 + x.
   */
  private int dim01, dim012, dim_01;
  /**
   * Coordinates of each grid point, indexed exactly like the data array, so xp[offset],
   * yp[offset], zp[offset] is the position of data[offset].
   */
  private float[] xp, yp, zp; //座標を表す配列
  /**
   * Backing arrays for the edge caches: b0 and f0 hold one slot per x- or y-edge of a plane, m0
   * one slot per grid point for the vertical edge rising from it.
   */
  private Point3f b0[], f0[], m0[]; //等値点
  /**
   * f caches edges 0 to 3 on the slab's lower plane, b edges 8 to 11 on its upper plane and m the
   * vertical edges 4 to 7; create_isosurf swaps f and b after each slab so the upper plane's
   * crossings serve as the next slab's lower ones.
   */
  private Point3f b[], f[], m[]; //等値点
  private Point3f tbf[]; //等値点
  private Vector3f b0n[], f0n[], m0n[]; //等値点の法線
  private Vector3f bn[], fn[], mn[]; //等値点の法線
  private Vector3f tbfn[]; //等値点の法線
  /**
   * Cells seen per polygon type, cleared at the start of each create_isosurf call and only
   * incremented afterwards.
   */
  private int pno[] = new int[15]; //デバグ用パターンコードの計数
  // トレーシングの状態を表すための変数群
  private int xtraced, ytraced, ztraced, traced;
  //Linear or Log
  private int logOrLinear;

  /**
   * Set by each getpcode call that reads all eight corners: true when more than four corners were
   * at or above the level and the code was complemented.
   */
  private boolean hanten;

  // 等値面の値と頂点の密度によって等値面の位置を求める
  public void create_isosurf(float[] x, float[] y, float[] z,
                             int nx, int ny, int nz,
                             float[] data, float value, Vector tri_pos,
                             Vector normal, int ll) {

    // Appends the surface at level value to tri_pos and normal, three Point3f and three Vector3f
    // per triangle, without clearing them first; data, x, y and z must each hold nx*ny*nz values
    // in x-fastest order, and ll picks the interpolation.
    int typeno[] = new int[15];
    int i;
    int zoffset0, zoffset1;

    logOrLinear = ll;

    init_pattab(); //パターンテーブルの初期化
    dim0 = nx;
    dim1 = ny;
    dim2 = nz;
    dim01 = dim0 * dim1;
    dim012 = dim01 * dim2;
    try {
      // An nx × ny plane has (nx-1)*ny edges along x and nx*(ny-1) along y, summing to 2*nx*ny -
      // nx - ny; e.g. nx = 4, ny = 3 gives 9 + 8 = 17 slots.
      b0 = new Point3f[ (2 * dim01) - dim0 - dim1];
      for (i = 0; i < b0.length; i++)
        b0[i] = new Point3f();
      f0 = new Point3f[ (2 * dim01) - dim0 - dim1];
      for (i = 0; i < f0.length; i++)
        f0[i] = new Point3f();
      // One slot per grid point of a plane, holding the crossing on the vertical edge that starts
      // at that point.
      m0 = new Point3f[dim01];
      for (i = 0; i < m0.length; i++)
        m0[i] = new Point3f();
      b0n = new Vector3f[ (2 * dim01) - dim0 - dim1];
      for (i = 0; i < b0n.length; i++)
        b0n[i] = new Vector3f();
      f0n = new Vector3f[ (2 * dim01) - dim0 - dim1];
      for (i = 0; i < f0n.length; i++)
        f0n[i] = new Vector3f();
      m0n = new Vector3f[dim01];
      for (i = 0; i < m0n.length; i++)
        m0n[i] = new Vector3f();
    }
    catch (Exception e) {
      // Reached when an allocation throws, e.g. nx = 1, ny = 0 gives a size of -1 and a
      // NegativeArraySizeException; the call then prints the error and adds nothing to the output
      // vectors.
      System.err.println("MarchingCube/create_isosurf: " + e);
      return;
    }
    // Kept as fields because find_offset and the ambiguity test in read1plane read the coordinates
    // directly.
    xp = x;
    yp = y;
    zp = z;
    // パターンナンバーの計数
    for (i = 0; i < 15; i++) {
      pno[i] = 0;
    }
    // zoffset1 tracks the flat start of the next plane, so slab k reads from zoffset0 = k*dim01 up
    // through the plane above it.
    zoffset1 = 0;
    // The working names start on the backing arrays; f and b then trade places each slab while m
    // stays on m0.
    b = b0;
    m = m0;
    f = f0;
    bn = b0n;
    mn = m0n;
    fn = f0n;
    // Slabs run k = 0 .. dim2-2, one per pair of adjacent planes; nz below 2 makes no pass and no
    // output.
    for (int k = 0, ztraced = 0; k < dim2 - 1;) {
      zoffset0 = zoffset1;
      zoffset1 = zoffset0 + dim01;
      read1plane(data, value, zoffset0, k, tri_pos, normal);
      // Swapping references instead of copying: after slab k, b holds the crossings on plane k+1,
      // which are the lower-plane edges of slab k+1, and the old f array becomes the new
      // upper-plane cache.
      tbf = f;
      f = b;
      b = tbf;
      tbfn = fn;
      fn = bn;
      bn = tbfn;
      // 次の平面
      k++;
      ztraced = ZTRACED;
    }
  }

  // 次の平面を読み込んでトレーシング
  private void read1plane(float[] data, float lev, int zoff, int z,
                          Vector tri_pos, Vector normal) {
    // Handles one slab of cells between plane zoff and plane zoff + dim01. For each cell it finds
    // the type and corner order and gets a point and normal on every crossed edge, from the caches
    // when a neighbour already made them. It then emits triangles and handles the ambiguous types.
    // z is the slab index, used only for boundary tests in find_offset.
    int i, j, k, cedge, ptype, pcode;
    float vdata1 = 0.0F, vdata2 = 0.0F;
    int yoffset1, yoffset0;
    int zoffset1, zoffset0;
    int[] edge_cnvt;
    byte[][] plyedges = null;
    byte PlyNo;
    boolean hanten1;
    //辺の両端の頂点座標と法線
    Point3f v0 = new Point3f();
    Point3f v1 = new Point3f();
    Vector3f n0 = new Vector3f();
    Vector3f n1 = new Vector3f();

    zoffset0 = zoff;
    zoffset1 = zoffset0 + dim01;
    yoffset1 = 0;
    // edge_cnvt[k] maps pattern edge k of the current cell to its real cube edge; it is filled
    // only for the edges in the type's CROSSEDGE mask.
    edge_cnvt = new int[12];

    // 12個の交点
    Point3f[] edge_array = new Point3f[12];
    // Twelve scratch points and normals indexed by real edge number and reused by every cell,
    // which is why addPolygon copies them before storing.
    Vector3f[] normal_array = new Vector3f[12];
    for (int ii = 0; ii < edge_array.length; ii++) {
      edge_array[ii] = new Point3f();
      normal_array[ii] = new Vector3f();
    }

    // Each row of cells starts its xtraced from ytraced, so the first cell of a row reuses only
    // edges shared with the row before it; after the first row ytraced carries YTRACED.
    for (i = 0, ytraced = ztraced; i < dim1 - 1;) {
      yoffset0 = yoffset1;
      yoffset1 = yoffset0 + dim0;
      // Cells run j = 0 .. dim0-2 along x; cell (j, i) has its low corner at data index zoffset0 +
      // yoffset0 + j.
      for (j = 0, xtraced = ytraced; j < dim0 - 1;) {
        // パターンコードの読みとり
        pcode = getpcode(data, zoffset0, yoffset0, j, lev);
        // ポリゴンタイプの読みとり
        ptype = pcode;
        // Bits 24 to 29 of the entry hold the type; the low 24 bits stay in pcode as corner fields
        // for EXTRACT.
        ptype = (ptype >> 24) & 077;

        pno[ptype]++;
        if (ptype > 14) {
          System.out.println("error ");
        }

        // Bit k of cedge set means pattern edge k carries a crossing; the loop below shifts cedge
        // right once per edge.
        cedge = CROSSEDGE[ptype];
        // Type 0 has no crossings and no triangles; the XTRACED bits are still set, because an
        // edge shared with this cell joins two corners on the same side of the level, so the next
        // cell expects no crossing on it.
        if (cedge == 0) {
          j++;
          xtraced |= XTRACED;
          continue;
        }

        // それぞれの辺について等値点を計算する
        // k: 立方体の12本の辺
        for (k = 0; k < 12; k++) {
          if ( (cedge & 1) == 1) {
            // パターンに登場する辺の場合
            int c1, c2, uedge;
            // UEDGETABLE gives the two pattern corners of pattern edge k, EXTRACT turns each into
            // a real corner and EDGETABLE turns the real pair into a real edge; e.g. real corners
            // 5 and 7 give edge EDGETABLE[5][7] = 10.
            c1 = EXTRACT(pcode, UEDGETABLE[k][0]);
            c2 = EXTRACT(pcode, UEDGETABLE[k][1]);
            // edge between corner c1 and c2
            uedge = EDGETABLE[c1][c2];
            // edge is a part of neighbor voxels
            edge_cnvt[k] = uedge;
            // Bit uedge of xtraced set means an earlier cell, before this one in x or y, already
            // stored this edge's crossing; edges 2, 3, 7, 10 and 11 are in neither XTRACED nor
            // YTRACED.
            if (EXTRACT1( (xtraced), uedge) != 0) {
              // uedgeの等値点は計算済
              // 頂点の位置のユーザ座標を読み込む
              switch (uedge) {
                  //4つの座標別に同じ場所の座標を持つ
                case 0:
                  // Slot i*(2*dim0-1) + j, written as 2*yoffset0 - i + j: each plane row holds its
                  // dim0-1 x-edges, then its dim0 y-edges; e.g. dim0 = 4, i = 1, j = 2 gives slot
                  // 9.
                  copyPoint3f(edge_array[uedge], f[yoffset0 + yoffset0 - i + j]);
                  copyVector3f(normal_array[uedge],
                               fn[yoffset0 + yoffset0 - i + j]);
                  break;
                case 1:
                  // A row's y-edges start dim0-1 slots after its x-edges, so edge 1 on the low x
                  // side is slot (dim0-1) + i*(2*dim0-1) + j and edge 2 is the slot after it.
                  copyPoint3f(edge_array[uedge],
                              f[ (dim0 - 1) + yoffset0 + yoffset0 - i + j]);
                  copyVector3f(normal_array[uedge],
                               fn[ (dim0 - 1) + yoffset0 + yoffset0 - i + j]);
                  break;
                case 2:
                  copyPoint3f(edge_array[uedge],
                              f[ (dim0 - 1) + yoffset0 + yoffset0 - i + j + 1]);
                  copyVector3f(normal_array[uedge],
                               fn[ (dim0 - 1) + yoffset0 + yoffset0 - i + j + 1]);
                  break;
                case 3:
                  // Edge 3 is the x-edge of row i+1, slot (i+1)*(2*dim0-1) + j, the same slot the
                  // cell one row up reads as its edge 0.
                  copyPoint3f(edge_array[uedge],
                              f[yoffset0 + dim0 + yoffset0 + dim0 - i - 1 + j]);
                  copyVector3f(normal_array[uedge],
                               fn[yoffset0 + dim0 + yoffset0 + dim0 - i - 1 +
                               j]);
                  break;
                case 4:
                  // Vertical edges are cached per grid point of the lower plane: edge 4 at the
                  // cell's low corner, 5 one step in x, 6 one row up and 7 one step in both.
                  copyPoint3f(edge_array[uedge], m[yoffset0 + j]);
                  copyVector3f(normal_array[uedge], m0n[yoffset0 + j]);
                  break;
                case 5:
                  copyPoint3f(edge_array[uedge], m[yoffset0 + j + 1]);
                  copyVector3f(normal_array[uedge], m0n[yoffset0 + j + 1]);
                  break;
                case 6:
                  copyPoint3f(edge_array[uedge], m[yoffset1 + j]);
                  copyVector3f(normal_array[uedge], mn[yoffset1 + j]);
                  break;
                case 8:
                  // Edges 8 and 9 lie on the upper plane and use the same slot layout as edges 0
                  // and 1, but in b instead of f.
                  copyPoint3f(edge_array[uedge], b[yoffset0 + yoffset0 - i + j]);
                  copyVector3f(normal_array[uedge],
                               bn[yoffset0 + yoffset0 - i + j]);
                  break;
                case 9:
                  copyPoint3f(edge_array[uedge],
                              b[ (dim0 - 1) + yoffset0 + yoffset0 - i + j]);
                  copyVector3f(normal_array[uedge],
                               bn[ (dim0 - 1) + yoffset0 + yoffset0 - i + j]);
                  break;
                default:
                  break;
              }
            }
            else {

              //c1, c2のusr座標
              vdata1 = find_offset(data, c1, zoffset0, yoffset0, j, i, z, v0,
                                   n0);
              // Not cached yet: read both corner values with their positions and gradient normals,
              // which find_offset returns through v0/n0 and v1/n1.
              vdata2 = find_offset(data, c2, zoffset0, yoffset0, j, i, z, v1,
                                   n1);
              //補間方法の選択
              interpolate(v0, v1, vdata1, vdata2, lev, edge_array[uedge]);
              // The normal is blended from the same corner values and level as the point, so it
              // follows the same weighting.
              interpolate(n0, n1, vdata1, vdata2, lev, normal_array[uedge]);
              // store the vertex position and normal
              switch (uedge) {
                  //4つの座標別に同じ場所の座標を持つ
                case 0:
                  // Store the result in this edge's cache slot, with the same index formula the
                  // copy branch above uses, so that a later cell sharing the edge can copy it.
                  copyPoint3f(f[yoffset0 + yoffset0 - i + j], edge_array[uedge]);
                  copyVector3f(fn[yoffset0 + yoffset0 - i + j],
                               normal_array[uedge]);
                  break;
                case 1:
                  copyPoint3f(f[ (dim0 - 1) + yoffset0 + yoffset0 - i + j],
                              edge_array[uedge]);
                  copyVector3f(fn[ (dim0 - 1) + yoffset0 + yoffset0 - i + j],
                               normal_array[uedge]);
                  break;
                case 2:
                  copyPoint3f(f[ (dim0 - 1) + yoffset0 + yoffset0 - i + j + 1],
                              edge_array[uedge]);
                  copyVector3f(fn[ (dim0 - 1) + yoffset0 + yoffset0 - i + j + 1],
                               normal_array[uedge]);
                  break;
                case 3:
                  copyPoint3f(f[yoffset0 + dim0 + yoffset0 + dim0 - i - 1 + j],
                              edge_array[uedge]);
                  copyVector3f(fn[yoffset0 + dim0 + yoffset0 + dim0 - i - 1 +
                               j],
                               normal_array[uedge]);
                  break;
                case 4:
                  copyPoint3f(m[yoffset0 + j], edge_array[uedge]);
                  copyVector3f(mn[yoffset0 + j], normal_array[uedge]);
                  break;
                case 5:
                  copyPoint3f(m[yoffset0 + j + 1], edge_array[uedge]);
                  copyVector3f(mn[yoffset0 + j + 1], normal_array[uedge]);
                  break;
                case 6:
                  copyPoint3f(m[yoffset1 + j], edge_array[uedge]);
                  copyVector3f(mn[yoffset1 + j], normal_array[uedge]);
                  break;
                // This slot is read back as edge 6 by the cell to the right and as edge 5 by the
                // cell one row up.
                case 7:
                  copyPoint3f(m[yoffset1 + j + 1], edge_array[uedge]);
                  copyVector3f(mn[yoffset1 + j + 1], normal_array[uedge]);
                  break;
                case 8:
                  copyPoint3f(b[yoffset0 + yoffset0 - i + j], edge_array[uedge]);
                  copyVector3f(bn[yoffset0 + yoffset0 - i + j],
                               normal_array[uedge]);
                  break;
                case 9:
                  copyPoint3f(b[ (dim0 - 1) + yoffset0 + yoffset0 - i + j],
                              edge_array[uedge]);
                  copyVector3f(bn[ (dim0 - 1) + yoffset0 + yoffset0 - i + j],
                               normal_array[uedge]);
                  break;
                case 10:
                  copyPoint3f(b[ (dim0 - 1) + yoffset0 + yoffset0 - i + j + 1],
                              edge_array[uedge]);
                  copyVector3f(bn[ (dim0 - 1) + yoffset0 + yoffset0 - i + j + 1],
                               normal_array[uedge]);
                  break;
                // This slot is read back as edge 8 by the cell one row up.
                case 11:
                  copyPoint3f(b[yoffset0 + dim0 + yoffset0 + dim0 - i - 1 + j],
                              edge_array[uedge]);
                  copyVector3f(bn[yoffset0 + dim0 + yoffset0 + dim0 - i - 1 +
                               j],
                               normal_array[uedge]);
                  break;
              }
            }
          }
          // Move to the next pattern edge, so bit 0 of cedge matches the edge k tested next.
          cedge = cedge >> 1;
        } //for

        //〜〜つくられたpolygonをもとにさらに三角形にする。。〜〜
        switch (ptype) {
          // PlyNo and plyedges select the triangle list for the type; types outside 1..14 get
          // none.
          case 0: //表面はこのポリゴンをもたない
            PlyNo = 0;
            break;
          case 1:
            PlyNo = (byte) PlyNo1;
            plyedges = PLYEDGES1;
            break;
          case 2:
            PlyNo = (byte) PlyNo2;
            plyedges = PLYEDGES2;
            break;
          case 3:
            PlyNo = (byte) PlyNo3;
            plyedges = PLYEDGES3;
            break;
          case 4:
            PlyNo = (byte) PlyNo4;
            plyedges = PLYEDGES4;
            break;
          case 5:
            PlyNo = (byte) PlyNo5;
            plyedges = PLYEDGES5;
            break;
          case 6:
            PlyNo = (byte) PlyNo6;
            plyedges = PLYEDGES6;
            break;
          case 7:
            PlyNo = (byte) PlyNo7;
            plyedges = PLYEDGES7;
            break;
          case 8:
            PlyNo = (byte) PlyNo8;
            plyedges = PLYEDGES8;
            break;
          case 9:
            PlyNo = (byte) PlyNo9;
            plyedges = PLYEDGES9;
            break;
          case 10:
            PlyNo = (byte) PlyNo10;
            plyedges = PLYEDGES10;
            break;
          case 11:
            PlyNo = (byte) PlyNo11;
            plyedges = PLYEDGES11;
            break;
          case 12:
            PlyNo = (byte) PlyNo12;
            plyedges = PLYEDGES12;
            break;
          case 13:
            PlyNo = (byte) PlyNo13;
            plyedges = PLYEDGES13;
            break;
          case 14:
            PlyNo = (byte) PlyNo14;
            plyedges = PLYEDGES14;
            break;
          default:
            PlyNo = 0;
            break;
        }

        // 有様のない格子
        float ignore = VolumetricData.meaninglessValue;
        // A cell with any corner equal to VolumetricData.meaninglessValue gets no triangles, but
        // its crossings were already written to the caches above, so neighbours that reuse them
        // still find them.
        if (!
            ( (data[zoffset0 + dim01 + yoffset0 + dim0 + j + 1] == ignore) ||
             (data[zoffset0 + dim01 + yoffset0 + dim0 + j] == ignore) ||
             (data[zoffset0 + dim01 + yoffset0 + j + 1] == ignore) ||
             (data[zoffset0 + dim01 + yoffset0 + j] == ignore) ||
             (data[zoffset0 + yoffset0 + dim0 + j + 1] == ignore) ||
             (data[zoffset0 + yoffset0 + dim0 + j] == ignore) ||
             (data[zoffset0 + yoffset0 + j + 1] == ignore) ||
             (data[zoffset0 + yoffset0 + j] == ignore))) {

          // One addPolygon call per triangle row of the type's table.
          for (k = 0; k < PlyNo; k++) {
            addPolygon(plyedges[k][0], plyedges[k][1], plyedges[k][2],
                       lev, edge_cnvt, edge_array, normal_array,
                       tri_pos, normal);
          } //end for

          // Types 6 and 7, and type 3 when its code was complemented, enter the extra step. It
          // finds the face holding the crossings on real edges e0, e1 and e2, looks at the cell
          // across that face, and may add a quad of two triangles.
          hanten1 = hanten;
          // わかれめがあいまいですよ
          if ( ( (hanten == true) && ptype == 3) ||
              ptype == 6 || ptype == 7) {
            // この格子点を含む四角いポリゴンをつくる
            int xn, yn, zn, next_ptype;
            int e0, e1, e2, voffset;

            // xn, yn and zn start as this cell's column, row offset and plane offset, and one of
            // them is moved to name the neighbour.
            xn = j;
            yn = yoffset0;
            zn = zoffset0;
            if (ptype == 3) {
              e0 = edge_cnvt[0];
              e1 = edge_cnvt[1];
              e2 = edge_cnvt[2];
            }
            else {
              e0 = edge_cnvt[2];
              e1 = edge_cnvt[5];
              e2 = edge_cnvt[7];
            }
            // Flat index of the cell's low corner, used to read its coordinates from xp, yp and
            // zp.
            voffset = xn + yn + zn;
            // If the three crossings share an x within 1e-5, the face is normal to x, and the
            // neighbour is at j-1 when that x equals the low corner's x, else at j+1; the y and z
            // tests below work the same way with row and plane steps.
            if (sameValue(edge_array[e0].x, edge_array[e1].x)
                && sameValue(edge_array[e1].x, edge_array[e2].x)
                && sameValue(edge_array[e0].x, edge_array[e2].x)) {
              if (sameValue(edge_array[e1].x, xp[voffset])) {
                xn = j - 1;
              }
              else {
                xn = j + 1;
              }
            }
            else if (sameValue(edge_array[e0].y, edge_array[e1].y)
                     && sameValue(edge_array[e1].y, edge_array[e2].y)
                     && sameValue(edge_array[e0].y, edge_array[e2].y)) {
              if (sameValue(edge_array[e1].y, yp[voffset])) {
                yn = yoffset0 - dim0;
              }
              else {
                yn = yoffset0 + dim0;
              }
            }
            else if (sameValue(edge_array[e1].z, zp[voffset])) {
              zn = zoffset0 - dim01;
            }
            else {
              zn = zoffset0 + dim01;
            }

            // A neighbour outside the grid is type 0 and adds nothing here: getpcode returns 0
            // past the data, and a column or row past the edge would wrap into another row or
            // plane, so it is not read.
            next_ptype = (xn < 0 || xn > dim0 - 2 || yn < 0 || yn > dim0 * (dim1 - 2)) ? 0
                : getpcode(data, zn, yn, xn, lev);
            //ptypeを取り出す
            next_ptype = (next_ptype >> 24) & 077;

            // hanten here holds the neighbour's flag when getpcode read the neighbour above, and
            // this cell's own flag when the neighbour lay outside the grid, since only a full
            // getpcode read overwrites the field.
            if (hanten == false) {
              // 本来のポリゴンと隣の格子から得られるポリゴンの方向性が合う場合
              if ( (next_ptype == 3) || (next_ptype == 6) ||
                  (next_ptype == 7) || (next_ptype == 10) ||
                  (next_ptype == 12) || (next_ptype == 13)) {
                // 両方生成
                if (ptype == 3) {
                  // Two triangles over pattern edges 0, 1, 3 and 0, 3, 2 form the quad for type 3;
                  // the type 6/7 branch does the same with edges 2, 5, 7 and 7, 5, 10.
                  addPolygon(0, 1, 3, lev, edge_cnvt, edge_array, normal_array,
                             tri_pos, normal);
                  addPolygon(0, 3, 2, lev, edge_cnvt, edge_array, normal_array,
                             tri_pos, normal);
                }
                else { // ptype == 6 || ptype == 7
                  addPolygon(2, 5, 7, lev, edge_cnvt, edge_array, normal_array,
                             tri_pos, normal);
                  addPolygon(7, 5, 10, lev, edge_cnvt, edge_array, normal_array,
                             tri_pos, normal);
                } // end if
              } // end if
            } // end if

          } // end if

        } // end if

        //　次のベースへ
        j++;
        // This cell's far x face is now cached, so the next cell in the row may reuse it as its
        // edges 1, 4, 6 and 9.
        xtraced |= XTRACED;

      } //j

      i++;
      // After a full row, the next row may reuse edges 0, 4, 5 and 8 from the row below.
      ytraced |= YTRACED;
    } //i
  } //read1plane

  // 三角形をつくる
  private void addPolygon(int i1, int i2, int i3, float v,
                          int[] edge_cnvt, Point3f[] edge_array,
                          Vector3f[] normal_array, Vector tri_pos,
                          Vector normal) {
    // Maps three pattern edges to real edges and appends one triangle, picking the vertex order by
    // comparing the face normal with the three vertex normals; v is the level, and a positive
    // level flips the normals.
    int e1 = edge_cnvt[i1];
    int e2 = edge_cnvt[i2];
    int e3 = edge_cnvt[i3];
    // Copies, so negating below leaves normal_array intact for later triangles of the same cell.
    Vector3f n1 = new Vector3f(normal_array[e1]);
    Vector3f n2 = new Vector3f(normal_array[e2]);
    Vector3f n3 = new Vector3f(normal_array[e3]);
    Vector3f vv1, vv2, vv3;

    if (v > 0) {
      n1.negate();
      n2.negate();
      n3.negate();
    }
    // vv1 ends as (e3-e2) × (e2-e1), the negative of the right-hand normal (b-a) × (c-b) of the
    // order e1, e2, e3.
    vv1 = new Vector3f(edge_array[e1]);
    vv2 = new Vector3f(edge_array[e2]);
    vv3 = new Vector3f(edge_array[e3]);
    vv3.sub(vv2);
    vv2.sub(vv1);
    vv1.cross(vv3, vv2);
    // count rises for each normal within 0.4π (72°) of vv1 and falls for each beyond 0.6π (108°);
    // e.g. angles of 30°, 40° and 120° give 1 + 1 - 1 = 1.
    int count = 0;
    // 0.4π, 0.6π と面の向きを比べる
    if (vv1.angle(n1) < 1.2566371F) {
      count++;
    }
    if (vv1.angle(n2) < 1.2566371F) {
      count++;
    }
    if (vv1.angle(n3) < 1.2566371F) {
      count++;
    }
    if (vv1.angle(n1) > 1.8849558F) {
      count--;
    }
    if (vv1.angle(n2) > 1.8849558F) {
      count--;
    }
    if (vv1.angle(n3) > 1.8849558F) {
      count--;
    }
    // When count ≥ 1 the order becomes e1, e3, e2, whose right-hand normal is vv1; otherwise e1,
    // e2, e3 keeps the right-hand normal -vv1, and a tie at 0 keeps the given order. Points are
    // copied because every cell reuses edge_array.
    if (count >= 1) {
      // 頂点の順を入れ替える
      tri_pos.addElement(new Point3f(edge_array[e1]));
      tri_pos.addElement(new Point3f(edge_array[e3]));
      tri_pos.addElement(new Point3f(edge_array[e2]));
      normal.addElement(n1);
      normal.addElement(n3);
      normal.addElement(n2);
    }
    else {
      // そのままの順
      tri_pos.addElement(new Point3f(edge_array[e1]));
      tri_pos.addElement(new Point3f(edge_array[e2]));
      tri_pos.addElement(new Point3f(edge_array[e3]));
      normal.addElement(n1);
      normal.addElement(n2);
      normal.addElement(n3);
    }
  }

  /**
   * True when p has an x, y or z within 1e-5 of the first or last entry of xp, yp or zp, printing
   * the point in that case.
   */
  private boolean isEdge(Point3f p) {
    if (sameValue(p.x, xp[0])
        || sameValue(p.x, xp[xp.length - 1])
        || sameValue(p.y, yp[0])
        || sameValue(p.y, yp[yp.length - 1])
        || sameValue(p.z, zp[0])
        || sameValue(p.z, zp[zp.length - 1])) {
      System.out.println(p);
      return true;
    }
    else {
      return false;
    }
  }

  //等号をいれると浮動小数点演算の都合上ここかしこにブツ切りの断片ができるので問題、なので  差が1の-5乗のものはある程度同じとする。
  private boolean sameValue(float v1, float v2) {
    // Absolute tolerance of 1e-5; e.g. 1.000004 and 1.0 count as equal, 1.00002 and 1.0 do not.
    return (Math.abs(v1 - v2) < 1E-5F);

  }

  // 三角形の法線ベクトルを求める。正規化されている
  private Vector3f calcFaceNormal(Point3f[] vertices, int n) {
    // Unit normal (v[n+2]-v[n+1]) × (v[n]-v[n+1]) of the triangle at vertices n, n+1 and n+2,
    // written out component by component.
    float ax = vertices[n + 2].x - vertices[n + 1].x;
    float ay = vertices[n + 2].y - vertices[n + 1].y;
    float az = vertices[n + 2].z - vertices[n + 1].z;
    float bx = vertices[n + 0].x - vertices[n + 1].x;
    float by = vertices[n + 0].y - vertices[n + 1].y;
    float bz = vertices[n + 0].z - vertices[n + 1].z;
    float nx = ( (ay * bz) - (az * by));
    float ny = ( (az * bx) - (ax * bz));
    float nz = ( (ax * by) - (ay * bx));
    Vector3f normal = new Vector3f(nx, ny, nz);
    normal.normalize();

    return normal;
  }

  /* ボクセルのコーナー座標のインデックス番号から、オフセット値（何番目の要素に
   * あたるのか）を変換して値を読み込む
   * v,nは戻り値（頂点の座標と法線）
   */
  private float find_offset(float[] d, int c, int z0, int y0, int x, int y,
                            int z, Point3f v, Vector3f n) {
    // Returns the data value at corner c of the cell with low corner (x, y, z), filling v with its
    // position and n with its unit data gradient; z0 and y0 are the cell's plane and row offsets,
    // and X, Y, Z become the corner's grid indices for the boundary tests.
    int offset = 0, z1, y1, X, Y, Z;
    z1 = z0 + dim01;
    y1 = y0 + dim0;
    //頂点の座標v、そこにおける法線nを返す
    X = x;
    Y = y;
    Z = z;
    // Corner bits follow getpcode: bit 0 steps once in x, bit 1 one row in y, bit 2 one plane in
    // z; e.g. corner 5 is offset z1 + y0 + x + 1.
    switch (c) {
      case 0:
        offset = z0 + y0 + x;
        break;
      case 1:
        offset = z0 + y0 + x + 1;
        X++;
        break;
      case 2:
        offset = z0 + y1 + x;
        Y++;
        break;
      case 3:
        offset = z0 + y1 + x + 1;
        X++;
        Y++;
        break;
      case 4:
        offset = z1 + y0 + x;
        Z++;
        break;
      case 5:
        offset = z1 + y0 + x + 1;
        Z++;
        X++;
        break;
      case 6:
        offset = z1 + y1 + x;
        Z++;
        Y++;
        break;
      case 7:
        offset = z1 + y1 + x + 1;
        Z++;
        Y++;
        X++;
        break;
    }

    v.x = xp[offset];
    v.y = yp[offset];
    v.z = zp[offset];
    // A central difference inside the grid, and at the first or last index a one-sided difference
    // doubled to the same two-step scale; e.g. values 1.0 and 1.5 at X = 0 and 1 give n.x = 1.0,
    // as would neighbours 1.0 and 2.0 around an interior point.
    if (X == 0) {
      n.x = (float) (d[offset + 1] - d[offset]) * 2;
    }
    else if (X == dim0 - 1) {
      n.x = (float) (d[offset] - d[offset - 1]) * 2;
    }
    else {
      n.x = (float) (d[offset + 1] - d[offset - 1]);
    }
    if (Y == 0) {
      n.y = (float) (d[offset + dim0] - d[offset]) * 2;
    }
    else if (Y == dim1 - 1) {
      n.y = (float) (d[offset] - d[offset - dim0]) * 2;
    }
    else {
      n.y = (float) (d[offset + dim0] - d[offset - dim0]);
    }
    if (Z == 0) {
      n.z = (float) (d[offset + dim01] - d[offset]) * 2;
    }
    else if (Z == dim2 - 1) {
      n.z = (float) (d[offset] - d[offset - dim01]) * 2;
    }
    else {
      n.z = (float) (d[offset + dim01] - d[offset - dim01]);
    }
    //正規化
    float Gx = n.x;
    float Gy = n.y;
    float Gz = n.z;
    float G = Gx * Gx + Gy * Gy + Gz * Gz;
    // A zero gradient leaves n as the zero vector instead of dividing by zero.
    if (G > 0.0) {
      float H = (float) Math.sqrt(G);
      n.x = Gx / H;
      n.y = Gy / H;
      n.z = Gz / H;
    }
    return (d[offset]);
  }

  /*
   *   二つの情報d1,d2,lev,p1,p2の座標とsole値の情報から等値点(cp)を計算
   */
  private void interpolate(Point3f v1, Point3f v2, float d1, float d2,
                           float lev, Point3f vert) {
    // Copies both endpoints into arrays, lets CrossPoint.get or CrossPointLinear.get fill c from
    // the corner values d1, d2 and level lev, and writes c into vert.
    float[] p1 = new float[3];
    float[] p2 = new float[3];
    float[] c = new float[3];

    p1[0] = v1.x;
    p1[1] = v1.y;
    p1[2] = v1.z;
    p2[0] = v2.x;
    p2[1] = v2.y;
    p2[2] = v2.z;
    if (logOrLinear == LOG) {
      CrossPoint.get(d1, d2, lev, p1, p2, c);
    }
    else {
      CrossPointLinear.get(d1, d2, lev, p1, p2, c);
    }
    vert.x = c[0];
    vert.y = c[1];
    vert.z = c[2];

  }

  /**
   * Same choice as the Point3f version applied to two normals; the blended normal is not
   * renormalized here.
   */
  private void interpolate(Vector3f v1, Vector3f v2, float d1, float d2,
                           float lev, Vector3f vert) {
    float[] p1 = new float[3];
    float[] p2 = new float[3];
    float[] c = new float[3];

    p1[0] = v1.x;
    p1[1] = v1.y;
    p1[2] = v1.z;
    p2[0] = v2.x;
    p2[1] = v2.y;
    p2[2] = v2.z;
    if (logOrLinear == LOG) {
      CrossPoint.get(d1, d2, lev, p1, p2, c);
    }
    else {
      CrossPointLinear.get(d1, d2, lev, p1, p2, c);
    }
    vert.x = c[0];
    vert.y = c[1];
    vert.z = c[2];

  }

  // データの大きさと等値の値から、パターンコードの計算をおこなう
  private int getpcode(float[] d, //読み込むデータ
                       int z0, int y0, int x, //読む位置
                       float lev) { //あるレベル
    // Builds the 8-bit code for the cell with low corner z0 + y0 + x, bit n set when corner n is
    // at or above lev. It complements the code when more than four bits are set and returns
    // pattab's entry for it.
    try {
      int z1, y1, code, tcode, sum1;
      code = 0;

      sum1 = 0;
      z1 = z0 + dim01;
      y1 = y0 + dim0;
      //頂点(右上)7
      tcode = BOUND(d[z1 + y1 + x + 1], lev);
      // Corner 7 goes in first and is shifted at each later step, so it ends in bit 7, while
      // corner 0, added last without a shift, is bit 0.
      code |= tcode;
      code <<= 1;
      sum1 += tcode;
      //頂点(左上)6
      tcode = BOUND(d[z1 + y1 + x], lev);
      code |= tcode;
      code <<= 1;
      sum1 += tcode;
      //頂点(右中)5
      tcode = BOUND(d[z1 + y0 + x + 1], lev);
      code |= tcode;
      code <<= 1;
      sum1 += tcode;
      //頂点(左中)4
      tcode = BOUND(d[z1 + y0 + x], lev);
      code |= tcode;
      code <<= 1;
      sum1 += tcode;
      //頂点(右下)3
      tcode = BOUND(d[z0 + y1 + x + 1], lev);
      code |= tcode;
      code <<= 1;
      sum1 += tcode;
      //頂点(左下)2
      tcode = BOUND(d[z0 + y1 + x], lev);
      code |= tcode;
      code <<= 1;
      sum1 += tcode;
      //頂点(右底)1
      tcode = BOUND(d[z0 + y0 + x + 1], lev);
      code |= tcode;
      code <<= 1;
      sum1 += tcode;
      //頂点(左底)0
      tcode = BOUND(d[z0 + y0 + x], lev);
      code |= tcode;
      sum1 += tcode;

      //半数以上が~ならすべて裏返す(xor 1111 1111)
      hanten = false;
      // Complementing leaves at most four set bits, e.g. 0b11110001 (five corners) becomes
      // 0b00001110; codes with exactly four set bits stay as they are, and hanten records the
      // flip.
      if (sum1 > 4) {
        code = 255 - code;
        hanten = true;
      }
      return pattab[code];

    }
    catch (Exception e) {
      // Any exception, such as an index past the data for a neighbour plane outside the grid,
      // yields entry 0, which read1plane reads as type 0; hanten then keeps its earlier value.
      return 0;
    }

  }

  // 表を初期化する
  private void init_pattab() {
    // Fills pattab anew on each create_isosurf call: every code first gets type 15 with zero
    // corner fields, then the PAT0 to PAT14 pairs overwrite their codes.
    int i;
    for (i = 0; i <= 255; i++) {
      pattab[i] = (15 << 24);
    }
    for (i = 0; i < PAT0.length; i++) {
      pattab[PAT0[i][0]] = PAT0[i][1];
    }
    for (i = 0; i < PAT1.length; i++) {
      pattab[PAT1[i][0]] = PAT1[i][1];
    }
    for (i = 0; i < PAT2.length; i++) {
      pattab[PAT2[i][0]] = PAT2[i][1];
    }
    for (i = 0; i < PAT3.length; i++) {
      pattab[PAT3[i][0]] = PAT3[i][1];
    }
    for (i = 0; i < PAT4.length; i++) {
      pattab[PAT4[i][0]] = PAT4[i][1];
    }
    for (i = 0; i < PAT5.length; i++) {
      pattab[PAT5[i][0]] = PAT5[i][1];
    }
    for (i = 0; i < PAT6.length; i++) {
      pattab[PAT6[i][0]] = PAT6[i][1];
    }
    for (i = 0; i < PAT7.length; i++) {
      pattab[PAT7[i][0]] = PAT7[i][1];
    }
    for (i = 0; i < PAT8.length; i++) {
      pattab[PAT8[i][0]] = PAT8[i][1];
    }
    for (i = 0; i < PAT9.length; i++) {
      pattab[PAT9[i][0]] = PAT9[i][1];
    }
    for (i = 0; i < PAT10.length; i++) {
      pattab[PAT10[i][0]] = PAT10[i][1];
    }
    for (i = 0; i < PAT11.length; i++) {
      pattab[PAT11[i][0]] = PAT11[i][1];
    }
    for (i = 0; i < PAT12.length; i++) {
      pattab[PAT12[i][0]] = PAT12[i][1];
    }
    for (i = 0; i < PAT13.length; i++) {
      pattab[PAT13[i][0]] = PAT13[i][1];
    }
    for (i = 0; i < PAT14.length; i++) {
      pattab[PAT14[i][0]] = PAT14[i][1];
    }
  }

  /**
   * Copies components into the existing object, so cache slots keep their own Point3f and later
   * writes to edge_array leave them unchanged.
   */
  private void copyPoint3f(Point3f to, Point3f from) {
    to.x = from.x;
    to.y = from.y;
    to.z = from.z;
  }

  /**
   * Vector3f counterpart of copyPoint3f, used for the cached normals.
   */
  private void copyVector3f(Vector3f to, Vector3f from) {
    to.x = from.x;
    to.y = from.y;
    to.z = from.z;
  }

}
