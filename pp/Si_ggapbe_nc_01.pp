# Si pseudopotential header: element, number of valence electrons
Si 4
